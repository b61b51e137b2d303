/*
 * Flags a quality tool's package key in the project's Composer config when that tool has a
 * configured path but its inspection is turned off in the current profile. buildVisitor returns a
 * visitor that does nothing unless the file is standard JSON located at the config path held by
 * ComposerDataService. The visitor then checks each JSON object it is given against every
 * quality-tools Composer extension. The quick fixes map the flagged key back to its extension
 * through getComposerConfig, which matches the package name against the key's string value.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ex.EditInspectionToolsSettingsAction;
import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.json.JsonDialectUtil;
import com.intellij.json.psi.JsonElementVisitor;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.profile.codeInspection.InspectionProfileManager;
import com.intellij.profile.codeInspection.ProjectInspectionProfileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.configData.ComposerConfigClient;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.tools.quality.QualityToolConfiguration;
import com.jetbrains.php.tools.quality.QualityToolsComposerConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDisabledQualityToolComposerInspection extends LocalInspectionTool {

  /**
   * Single-element fix arrays are shared by every registered problem, so no new arrays are built
   * per problem.
   */
  private static final EnableInspectionFix[] ENABLE_INSPECTION_FIX = new EnableInspectionFix[]{EnableInspectionFix.INSTANCE};
  private static final OpenInspectionSettingsFix[] OPEN_INSPECTION_SETTINGS_FIXES =
    new OpenInspectionSettingsFix[]{OpenInspectionSettingsFix.INSTANCE};

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    PsiFile file = holder.getFile();
    // Other JSON dialects get the no-op visitor and are never inspected.
    if (!JsonDialectUtil.isStandardJson(file)) return PsiElementVisitor.EMPTY_VISITOR;

    Project project = holder.getProject();
    ComposerDataService dataService = ComposerDataService.getInstance(project);
    if (dataService == null) return PsiElementVisitor.EMPTY_VISITOR;

    String path = dataService.getConfigPath();
    // Only the one Composer config file is inspected; any other JSON file, or a project with no
    // config path, returns early.
    if (path == null || !FileUtil.pathsEqual(path, file.getVirtualFile().getPath())) return PsiElementVisitor.EMPTY_VISITOR;

    return new JsonElementVisitor() {
      @Override
      public void visitObject(@NotNull JsonObject o) {
        // Every registered Composer client is walked, but the lambda runs only for clients that
        // are QualityToolsComposerConfig instances.
        for (ComposerConfigClient<?> client : ComposerConfigClient.EP_NAME.getExtensions()) {
          ObjectUtils.consumeIfCast(client, QualityToolsComposerConfig.class, (qualityConfig) -> {
            PhpInterpreter interpreter = PhpProjectConfigurationFacade.getInstance(project).getInterpreter();
            QualityToolConfiguration settings = qualityConfig.getSettings(project, interpreter);

            // A tool with no settings for the current interpreter, or with an empty tool path, is
            // not in use, so nothing is reported for it.
            if (settings == null || StringUtil.isEmpty(settings.getToolPath())) {
              return;
            }
            // findProperty searches only the direct keys of this object, so the package is flagged
            // in whichever visited object lists it by name.
            JsonProperty property = o.findProperty(qualityConfig.getFrameworkPackage());
            InspectionProfileImpl profile = InspectionProfileManager.getInstance(project).getCurrentProfile();
            // The inspection is looked up by its short name, and whether it is enabled is checked
            // in the scope of this object.
            if (property != null && !profile.isToolEnabled(HighlightDisplayKey.find(qualityConfig.getQualityInspectionShortName()), o)) {
              // The problem sits on the key element. On the fly, it offers an enable fix when the
              // tool can be enabled, or a settings fix otherwise; in batch runs it offers no fix.
              holder.registerProblem(property.getNameElement(),
                                     PhpBundle
                                       .message("inspection.disabled.quality.tool.inspection",
                                              qualityConfig.getConfigurationManager(project).getQualityToolName()),
                                     ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                     isOnTheFly
                                     ? qualityConfig.canBeEnabled(project)
                                       ? ENABLE_INSPECTION_FIX : OPEN_INSPECTION_SETTINGS_FIXES
                                     : LocalQuickFix.EMPTY_ARRAY);
            }
          });
        }
      }
    };
  }

  /**
   * The element is cast to JsonStringLiteral, which holds because problems are registered on
   * property name elements. The method returns the first extension whose package equals the key's
   * unquoted value, or null when none matches.
   */
  @Nullable
  private static QualityToolsComposerConfig getComposerConfig(@NotNull PsiElement element, @NotNull Project project) {
    return ComposerConfigClient.EP_NAME.extensions()
      .filter(QualityToolsComposerConfig.class::isInstance)
      .map(QualityToolsComposerConfig.class::cast)
      .filter(i -> i.getFrameworkPackage().equals(((JsonStringLiteral)element).getValue()))
      .findFirst().orElse(null);
  }

  /**
   * Turns the inspection on and then shows its settings, so the tool can be configured straight
   * away.
   */
  private static class EnableInspectionFix extends PhpQuickFixBase {

    static EnableInspectionFix INSTANCE = new EnableInspectionFix();

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("inspection.disabled.quality.tool.inspection.fix");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      QualityToolsComposerConfig config = getComposerConfig(element, project);
      ObjectUtils.consumeIfNotNull(config, (c) -> {
        // The tool is enabled in the current profile before the settings dialog opens, so the
        // dialog shows it as already on.
        InspectionProfileManager.getInstance(project).getCurrentProfile().enableTool(c.getQualityInspectionShortName(), project);
        EditInspectionToolsSettingsAction.editToolSettings(
          project,
          ProjectInspectionProfileManager.getInstance(project).getCurrentProfile(),
          c.getQualityInspectionShortName()
        );
      });
    }

    @Override
    public boolean startInWriteAction() {
      // Runs outside a write action because it opens a settings dialog rather than editing the
      // file.
      return false;
    }
  }

  /**
   * Used when the tool cannot be enabled directly: it only opens the inspection's settings.
   */
  private static class OpenInspectionSettingsFix extends PhpQuickFixBase {

    static OpenInspectionSettingsFix INSTANCE = new OpenInspectionSettingsFix();

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("inspection.disabled.quality.tool.inspection.open.fix");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      QualityToolsComposerConfig config = getComposerConfig(element, project);
      // If no extension matches the key's value, the fix does nothing.
      ObjectUtils.consumeIfNotNull(config, (c) -> {
        EditInspectionToolsSettingsAction.editToolSettings(
          project,
          ProjectInspectionProfileManager.getInstance(project).getCurrentProfile(),
          c.getQualityInspectionShortName()
        );
      });
    }

    @Override
    public boolean startInWriteAction() {
      return false;
    }
  }
}
