/*
 * Reports each PHP unary expression whose operator is the error-silencing @ token, with the
 * warning placed on the operator itself.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpUsageOfSilenceOperatorInspection extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpUnaryExpression(final UnaryExpression expr) {
        final PsiElement operation = expr.getOperation();
        // Only the operator token is checked and highlighted, so the operand has no effect on
        // whether a problem is reported.
        if (PhpPsiUtil.isOfType(operation, PhpTokenTypes.opSILENCE)) {
          holder.registerProblem(operation,getProblem());
        }
      }
    };
  }
  @InspectionMessage
  public static String getProblem() {
    return PhpBundle.message("inspection.usage.of.silence.operator.problem");
  }
}
