/*
 * Flags every class in a source file holding more than one class, unless the class name equals the
 * file name, and offers to move it to its own file. In test source roots only classes
 * TestFinderHelper recognizes as tests are counted.
 */
package com.jetbrains.php.lang.inspections.psr0;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.testIntegration.TestFinderHelper;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PhpMultipleClassesDeclarationsInOneFile extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFile(PhpFile phpFile) {
        final ProjectFileIndex fileIndex = ProjectRootManager.getInstance(phpFile.getProject()).getFileIndex();
        if (!fileIndex.isInSourceContent(phpFile.getVirtualFile())) {
          return;
        }

        // Example: FooTest.php holding test classes FooTest and BarTest flags BarTest. If it holds
        // FooTest and a non-test helper, only one class is counted and nothing is flagged.
        Collection<PhpClass> classes = fileIndex.isInTestSourceContent(phpFile.getVirtualFile())
                                       ? PhpPsiUtil.findClasses(phpFile,
                                                                el -> TestFinderHelper.isTest(el))
                                       : PhpPsiUtil.findAllClasses(
                                         phpFile);
        if (classes.size() > 1) {
          for (PhpClass phpClass : classes) {
            final PsiElement nameIdentifier = phpClass.getNameIdentifier();
            if (nameIdentifier != null &&
                !java.util.Objects.equals(FileUtil.getNameWithoutExtension(nameIdentifier.getContainingFile().getName()), phpClass.getNameCS())) {
              holder.registerProblem(nameIdentifier,
                                     PhpBundle.message("inspection.multiple.classes.declarations.in.one.file"),
                                     isOnTheFly ? new LocalQuickFix[]{MoveClassToSeparateFileFix.INSTANCE} : LocalQuickFix.EMPTY_ARRAY);
            }
          }
        }
      }
    };
  }
}
