/*
 * Quick fix for a class that shares its file with other classes. It finds the class whose name
 * identifier is the flagged element and hands that class to the move-class refactoring, outside a
 * write action. The fix keeps no state, so one shared INSTANCE serves every problem.
 */
package com.jetbrains.php.lang.inspections.psr0;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.move.clazz.PhpMoveClassDelegate;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

final class MoveClassToSeparateFileFix implements LocalQuickFix {

  public static final MoveClassToSeparateFileFix INSTANCE = new MoveClassToSeparateFileFix();

  private MoveClassToSeparateFileFix() { }

  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("move.class.to.separate.file.text.family");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement psiElement = descriptor.getPsiElement();
    // Matching on getNameIdentifier picks exactly the flagged class. The cast requires the
    // containing file to be a PhpFile.
    new PhpMoveClassDelegate().doMove(
      project, PhpPsiUtil.findClasses((PhpFile)psiElement.getContainingFile(), o -> Objects.equals(o.getNameIdentifier(), psiElement))
        .toArray(new PhpClass[1]),
      null, null
    );
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }
}
