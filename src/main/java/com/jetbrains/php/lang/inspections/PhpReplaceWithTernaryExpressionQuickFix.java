/*
 * Quick fix that rewrites a binary expression as an `isset` ternary over its operands. It searches
 * upward from the problem's start element for the binary expression and replaces it with the
 * parsed ternary.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;

import org.jetbrains.annotations.NotNull;

public class PhpReplaceWithTernaryExpressionQuickFix implements LocalQuickFix {
  /**
   * The fix holds no state, so one shared instance serves every registration.
   */
  static final LocalQuickFix INSTANCE = new PhpReplaceWithTernaryExpressionQuickFix();

  @Override
  public @IntentionFamilyName @NotNull String getFamilyName() {
    return PhpBundle.message("intention.family.name.replace.with.ternary.expression");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // The search starts at the start element itself, so a start element that is already a binary
    // expression is used directly.
    BinaryExpression binaryExpression =
      PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, BinaryExpression.class::isInstance);
    if (binaryExpression == null) {
      return;
    }
    PsiElement left = binaryExpression.getLeftOperand();
    PsiElement right = binaryExpression.getRightOperand();
    if (left != null && right != null) {
      // With left `$x['k']` and right `0`, the text is `isset($x['k']) ? $x['k'] : 0`. The left
      // operand's text appears twice in the result. If either operand is missing, the expression
      // is left unchanged.
      TernaryExpression ternaryExpression = PhpPsiElementFactory.createPhpPsiFromText(
        project,
        TernaryExpression.class,
        String.format("isset(%s) ? %s : %s", left.getText(), left.getText(), right.getText()));
      binaryExpression.replace(ternaryExpression);
    }
  }
}
