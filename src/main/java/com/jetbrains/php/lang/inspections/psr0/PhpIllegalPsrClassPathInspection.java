/*
 * Checks a PHP file's main class against the namespaces its directory is expected to have, and
 * checks that the file name matches the class name. Both the file itself and each namespace block
 * are visited. Each visit picks a main class and passes it to processClass, together with the
 * namespace FQN and the element to flag. A namespace mismatch yields fix-package and, when
 * available, move-to-directory fixes. A name mismatch yields rename-class and rename-file fixes.
 * Fixes are attached only on the fly; batch runs report problems without fixes.
 */
package com.jetbrains.php.lang.inspections.psr0;

import com.intellij.application.options.ModuleAwareProjectConfigurable;
import com.intellij.codeInsight.daemon.impl.quickfix.RenameElementFix;
import com.intellij.codeInsight.daemon.impl.quickfix.RenameFileFix;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.webcore.resourceRoots.WebIdeProjectStructureWithSourcesConfigurableProvider;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.PhpInspectionsUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpMoveClassToCorrespondingDirectoryQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.roots.PhpNamespaceByPsrProvider;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpIllegalPsrClassPathInspection extends PhpInspection {

  /**
   * Path segment removed from suggested namespaces for files in test sources, but only when at
   * least one suggestion contains this text.
   */
  public static final String SUPPORT = "_support";

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFile(PhpFile file) {
        // Checks classes found directly under the file or its top group statement against the
        // empty namespace, flagging the class name.
        PhpClass phpClass = findMainClass(FileUtilRt.getNameWithoutExtension(file.getName()), file);
        if (phpClass != null) {
          PsiElement namespaceIdentifier = phpClass.getNameIdentifier();
          if (namespaceIdentifier != null) {
            processClass(phpClass, phpClass.getContainingFile(), "", namespaceIdentifier);
          }
        }
      }

      @Override
      public void visitPhpNamespace(PhpNamespace namespace) {
        PsiFile file = namespace.getContainingFile();
        PhpClass phpClass = findMainClass(FileUtilRt.getNameWithoutExtension(file.getName()), namespace);
        if (phpClass == null) {
          return;
        }

        PsiElement namespaceIdentifier = namespace.getNameIdentifier();

        // A namespace without a name identifier is flagged at its namespace keyword instead.
        if (namespaceIdentifier == null) {
          namespaceIdentifier = PhpPsiUtil.getChildOfType(namespace, PhpTokenTypes.kwNAMESPACE);
        }

        if (namespaceIdentifier != null) {
          // getFQN may be null; notNullize turns it into an empty string so the comparison still
          // runs.
          processClass(phpClass, file, StringUtil.notNullize(namespace.getFQN()), namespaceIdentifier);
        }
      }

      @Nullable
      private PhpClass findMainClass(@Nullable String fileName, @Nullable PsiElement topElement) {
        // Classes are looked for in the first group statement under the given element; when there
        // is none, the element's own children are searched.
        PsiElement entry = PhpPsiUtil.getChildByCondition(topElement, GroupStatement.INSTANCEOF);
        if (entry == null) {
          entry = topElement;
        }

        List<PhpClass> classes = PhpPsiUtil.getChildren(entry, PhpClass.INSTANCEOF);
        if (classes.isEmpty()) {
          return null;
        }

        // Prefers the class whose name matches the file name ignoring case, so user.php picks User
        // over Helper. Otherwise the first class in the list is taken, so Bar.php holding only Foo
        // yields Foo.
        for (PhpClass phpClass : classes) {
          if (PhpLangUtil.equalsIgnoreCase(phpClass.getNameCS(), fileName)) {
            return phpClass;
          }
        }

        return classes.iterator().next();
      }

      private void processClass(@NotNull PhpClass phpClass, @NotNull PsiFile file, @NotNull String namespaceFQN,
                                @Nullable PsiElement namespaceIdentifier) {
        // Only files under source content roots are checked.
        ProjectFileIndex fileIndex = ProjectRootManager.getInstance(file.getProject()).getFileIndex();
        if (!fileIndex.isInSourceContent(file.getVirtualFile())) {
          return;
        }

        final PsiDirectory directory = file.getContainingDirectory();
        if (directory == null) {
          return;
        }
        final PhpNamespaceByPsrProvider provider = PhpNamespaceByPsrProvider.INSTANCE;
        // Namespaces expected for this directory; there may be several, and the first is the one
        // offered as the fix target.
        List<String> suggestedNamespaces = provider.suggestNamespaces(directory);
        // In test sources, segments exactly equal to _support are dropped from every suggestion.
        // For example, Tests\_support\Helper becomes Tests\Helper.
        if (fileIndex.isInTestSourceContent(file.getVirtualFile()) && ContainerUtil.exists(suggestedNamespaces, s -> s.contains(SUPPORT))) {
          suggestedNamespaces =
            ContainerUtil.map(suggestedNamespaces,
                              s -> StringUtil.join(ContainerUtil.filter(StringUtil.split(s, "\\"), part -> !SUPPORT.equals(part)), "\\"));
        }
        // With no suggestion there is nothing to compare against, so no problem is reported.
        if (suggestedNamespaces.isEmpty()) {
          return;
        }

        // Suggestions are compared with the presentable form of the FQN, and the same form appears
        // in the fix titles.
        String presentableFQN = PhpLangUtil.toPresentableFQN(namespaceFQN);
        if (suggestedNamespaces.contains(presentableFQN)) {
          final String fileName = FileUtilRt.getNameWithoutExtension(file.getName());
          // Once the namespace matches, the file name must equal the class name, e.g. class Foo in
          // Bar.php is flagged on its name.
          if (!PhpLangUtil.equals(fileName, phpClass.getNameCS())) {
            PsiElement nameIdentifier = phpClass.getNameIdentifier();
            if (nameIdentifier != null) {
              // Keeps the current extension, so class Foo in Bar.php gives Foo.php for the
              // rename-file fix.
              final String newFileName = phpClass.getName() + "." + FileUtilRt.getExtension(file.getName(), "");
              holder.registerProblem(nameIdentifier,
                                     PhpBundle.message("inspection.illegal.psr.class.path.class.is.not.matched.to.psr0",
                                                       StringUtil.capitalize(getClassKeyword(phpClass))),
                                     isOnTheFly ? new LocalQuickFix[]{
                                       new RenameElementFix(phpClass) {
                                         @NotNull
                                         @Override
                                         public String getText() {
                                           return PhpBundle.message("rename.psi.element.quick.fix",
                                                                    getClassKeyword(phpClass),
                                                                    phpClass.getName(),
                                                                    fileName);
                                         }
                                       },
                                       new RenameFileFix(newFileName) {
                                         @NotNull
                                         @Override
                                         public String getText() {
                                           return PhpBundle.message("rename.filename.quick.fix", fileName, newFileName);
                                         }
                                       }
                                     } : LocalQuickFix.EMPTY_ARRAY);
            }
          }
        }
        else if (namespaceIdentifier != null) {
          // Namespace mismatch: the first suggestion is offered as the new package and the
          // namespace name, or its keyword, is flagged.
          List<LocalQuickFix> fixes = new ArrayList<>();
          if (isOnTheFly) {
            fixes.add(new FixPackagePathFix(suggestedNamespaces.get(0), presentableFQN));
            // The move-to-directory fix is added only when its own check accepts this file and
            // namespace.
            if (PhpMoveClassToCorrespondingDirectoryQuickFix.isAvailable(file, presentableFQN)) {
              fixes.add(new PhpMoveClassToCorrespondingDirectoryQuickFix(file, presentableFQN));
            }
          }
          holder.registerProblem(namespaceIdentifier,
                                 PhpBundle.message("inspection.illegal.psr.class.path.namespace.name.is.not.matched.to.psr0"),
                                 fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
        }
      }
    };
  }

  private static String getClassKeyword(PhpClass phpClass) {
    // Trait is tested before interface; anything else is called class in messages.
    return phpClass.isTrait() ? "trait" : phpClass.isInterface() ? "interface" : "class";
  }

  @Nullable
  @Override
  public JComponent createOptionsPanel() {
    // The panel holds no options of its own and only links to the project structure settings page
    // built by the provider.
    return PhpInspectionsUtil
      .createPanelWithSettingsLink(PhpBundle.message("directories"),
                                   ModuleAwareProjectConfigurable.class,
                                   (final Project p) -> (ModuleAwareProjectConfigurable)(new WebIdeProjectStructureWithSourcesConfigurableProvider(p).createConfigurable()));
  }
}
