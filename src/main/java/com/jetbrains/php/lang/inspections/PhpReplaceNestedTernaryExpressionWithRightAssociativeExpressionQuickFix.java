/*
 * Builds the replacement text that makes a nested ternary explicitly right-associative by wrapping
 * its false branch in parentheses, for the shared nested-ternary quick-fix base.
 */
package com.jetbrains.php.lang.inspections;

import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PhpReplaceNestedTernaryExpressionWithRightAssociativeExpressionQuickFix extends PhpReplaceNestedTernaryExpressionQuickFixBase {
  PhpReplaceNestedTernaryExpressionWithRightAssociativeExpressionQuickFix(@NotNull TernaryExpression element) {
    super(element);
  }

  @Override
  @Nullable
  protected String getAssociativeTernaryExpressionText(TernaryExpression ternaryExpression) {
    PhpPsiElement condition = ternaryExpression.getCondition();
    PhpPsiElement trueVariant = ternaryExpression.getTrueVariant();
    PhpPsiElement falseVariant = ternaryExpression.getFalseVariant();
    // All three parts must exist, or null is returned; the true variant is read even for the short
    // form, which drops it from the text. For condition `$a`, true `1` and false `$b ? 2 : 3`, the
    // long form gives `$a ? 1 : ($b ? 2 : 3)`, and the short form gives `$a ?: ($b ? 2 : 3)`.
    if (condition != null && trueVariant != null && falseVariant != null) {
      return ternaryExpression.isShort()
             ? String.format("%s ?: (%s)", condition.getText(), falseVariant.getText())
             : String.format("%s ? %s : (%s)", condition.getText(), trueVariant.getText(), falseVariant.getText());
    }
    return null;
  }

  @Override
  @NotNull
  protected String getAssociativity() {
    return "right";
  }
}
