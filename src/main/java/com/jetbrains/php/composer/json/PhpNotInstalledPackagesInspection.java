/*
 * Flags entries in the require and require-dev sections of the project's configured Composer file
 * that are not installed, and offers quick fixes that run Composer commands. buildVisitor returns
 * an empty visitor unless the file is standard JSON and its path equals the path
 * ComposerDataService reports. It reads the installed package data once, then checks each
 * section's entries against it. If the vendor directory is absent, only the section name is
 * flagged, with an install fix. Otherwise each missing package gets update fixes, which
 * BasePackagesFix runs as Composer actions.
 */
package com.jetbrains.php.composer.json;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.ide.DataManager;
import com.intellij.json.JsonDialectUtil;
import com.intellij.json.psi.JsonElementVisitor;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.InstalledPackageData;
import com.jetbrains.php.composer.actions.ComposerAbstractAction;
import com.jetbrains.php.composer.actions.ComposerInstallAction;
import com.jetbrains.php.composer.actions.ComposerUpdateAction;
import com.jetbrains.php.composer.actions.ComposerUpdatePackageAction;
import com.jetbrains.php.composer.json.cache.ComposerPackagesCache;
import com.jetbrains.php.composer.lib.ComposerLibraryManager;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PhpNotInstalledPackagesInspection extends PhpInspection{
  /**
   * Matched with List.contains, so section names must match exactly, including case.
   */
  private static final List<String> REQUIRED_SECTIONS = ContainerUtil.newArrayList("require", "require-dev");
  @NonNls
  private static final String PHP = "php";
  /**
   * Stateless shared instances, offered together on a per-package problem: update everything, or
   * update just that package.
   */
  private static final LocalQuickFix[] ALL_QUICK_FIXES = new LocalQuickFix[]{UpdatePackagesFix.INSTANCE, UpdatePackageFix.INSTANCE};
  private static final LocalQuickFix[] INSTALL_FIXES = new LocalQuickFix[]{InstallPackagesFix.INSTANCE};

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    PsiFile file = holder.getFile();
    if (!JsonDialectUtil.isStandardJson(file)) {
      return PsiElementVisitor.EMPTY_VISITOR;
    }

    ComposerDataService service = ComposerDataService.getInstance(holder.getProject());
    if (service == null) {
      return PsiElementVisitor.EMPTY_VISITOR;
    }
    String configPath = service.getConfigPath();
    // Any other JSON file, including a second composer.json elsewhere in the project, gets no
    // checks.
    if (configPath == null || !FileUtil.pathsEqual(configPath, file.getVirtualFile().getPath())) {
      return PsiElementVisitor.EMPTY_VISITOR;
    }

    // Read once per visitor, so every section visited in this pass is compared against the same
    // snapshot.
    List<InstalledPackageData> installedPackages = ComposerConfigUtils.getInstalledPackagesFromConfig(file.getVirtualFile());
    return new JsonElementVisitor() {
      @Override
      public void visitProperty(@NotNull JsonProperty o) {
        if (REQUIRED_SECTIONS.contains(o.getName())) {
          // A section whose value is not an object, such as "require": [], is skipped without a
          // report.
          final JsonObject requiredPackages = ObjectUtils.tryCast(o.getValue(), JsonObject.class);
          if (requiredPackages == null) {
            return;
          }

          List<JsonProperty> list = requiredPackages.getPropertyList();
          if (list.isEmpty()) {
            return;
          }

          // In unit test mode the vendor check is bypassed, so tests always reach the per-package
          // branch.
          if (!ComposerLibraryManager.getInstance(o.getProject()).vendorDirExists() && !ApplicationManager.getApplication().isUnitTestMode()) {
            PsiElement nameElement = o.getNameElement();
            // One problem covers the whole section, since nothing can be installed yet; quick
            // fixes are attached only for on-the-fly highlighting.
            holder.registerProblem(
              nameElement, PhpBundle.message("inspection.json.all.not.installed.packages", getDisplayName()),
              ProblemHighlightType.GENERIC_ERROR_OR_WARNING, isOnTheFly ? INSTALL_FIXES : LocalQuickFix.EMPTY_ARRAY);
          }
          else {
            for (JsonProperty composerPackage : list) {
              // Platform requirements are skipped: "php" in any case, and names starting with
              // "ext-" (case-sensitive). For example, "PHP" and "ext-json" are skipped, but
              // "EXT-json" is checked.
              if (!composerPackage.getName().equalsIgnoreCase(PHP) && !composerPackage.getName().startsWith(EXT_PREFIX)) {
                if (!ApplicationManager.getApplication().isUnitTestMode()) {
                  // This returns from visitProperty rather than continuing. The first package
                  // absent from the cached name list therefore ends the scan of this section, and
                  // later entries go unchecked in this pass.
                  if (!ComposerPackagesCache.getPackageNames().contains(composerPackage.getName())) {
                    return;
                  }
                }

                // Names are compared ignoring case, so "Monolog/Monolog" counts as installed when
                // "monolog/monolog" is.
                if (!ContainerUtil.exists(installedPackages,
                                          pack -> StringUtil.equalsIgnoreCase(pack.getName(), composerPackage.getName()))) {
                  {
                    holder.registerProblem(composerPackage.getNameElement(),
                                           PhpBundle.message("inspection.json.not.installed.packages", getDisplayName()),
                                           ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                           isOnTheFly ? ALL_QUICK_FIXES : LocalQuickFix.EMPTY_ARRAY);
                  }
                }
              }
            }
          }
        }
      }
    };
  }

  private static class UpdatePackagesFix extends BasePackagesFix {
    /**
     * A single shared instance is safe because the fix keeps no fields.
     */
    static UpdatePackagesFix INSTANCE = new UpdatePackagesFix();

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("inspection.json.not.installed.packages.update.fix");
    }

    @Override
    @NotNull ComposerAbstractAction getComposerAction(@NotNull ProblemDescriptor descriptor) {
      return new ComposerUpdateAction();
    }
  }

  private static class UpdatePackageFix extends BasePackagesFix {
    static UpdatePackageFix INSTANCE = new UpdatePackageFix();

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("inspection.json.not.installed.package.update.fix");
    }

    @Override
    @NotNull ComposerAbstractAction getComposerAction(@NotNull ProblemDescriptor descriptor) {
      // The descriptor's element is the package name element registered by the visitor, so its
      // text identifies the package to update.
      return new ComposerUpdatePackageAction(descriptor.getPsiElement().getText());
    }
  }

  private static class InstallPackagesFix extends BasePackagesFix {
    /**
     * Offered only when the vendor directory is missing.
     */
    static InstallPackagesFix INSTANCE = new InstallPackagesFix();

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("inspection.json.not.installed.packages.install.fix");
    }

    @Override
    @NotNull ComposerAbstractAction getComposerAction(@NotNull ProblemDescriptor descriptor) {
      return new ComposerInstallAction();
    }
  }

  private abstract static class BasePackagesFix extends PhpQuickFixBase {
    @Override
    public boolean startInWriteAction() {
      // Returns false because applyFix changes no PSI itself; it only schedules a Composer action.
      return false;
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The focused data context is fetched asynchronously, and the action is built and run only
      // if that succeeds. The event has no input event, the place "composer.json", a fresh
      // Presentation and no modifiers.
      DataManager.getInstance().getDataContextFromFocusAsync().onSuccess(dataContext ->
                                                       getComposerAction(descriptor).actionPerformed(
                                                         new AnActionEvent(null,
                                                                           dataContext,
                                                                           "composer.json",
                                                                           new Presentation(),
                                                                           ActionManager.getInstance(), 0)));
    }

    @NotNull
    abstract ComposerAbstractAction getComposerAction(@NotNull ProblemDescriptor descriptor);
  }


  /**
   * Prefix of PHP extension requirements, which the visitor never reports as missing packages.
   */
  @NonNls
  public static final String EXT_PREFIX = "ext-";
}
