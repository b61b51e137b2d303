package com.jetbrains.php.lang.inspections.quickfix.assignment;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rewrites "$a = $a op $b op $c" as "$a op= $b op $c" where the value is a chain of one operator that starts with
 * the assigned variable: the operator of the chain's top (the one of least precedence) becomes the assignment.
 */
public class PhpPhpReplaceComplexAssignmentWithOperatorAssignmentQuickFix extends PhpReplaceAssignmentWithOperatorAssignmentQuickFix {
  private final PsiElement myOperator;

  public PhpPhpReplaceComplexAssignmentWithOperatorAssignmentQuickFix(@NotNull @Nls String name, @NotNull PsiElement operator) {
    super(name);
    myOperator = operator;
  }

  public static @NotNull String getOperatorText(@NotNull PsiElement operator) {
    return operator.getText();
  }

  /**
   * The operator of the value's top when the value is a chain of that operator (one of the given ones) whose first
   * operand is the assigned variable; null otherwise.
   */
  public static @Nullable PsiElement getReplaceableOperatorWithMinorPrecedence(@NotNull AssignmentExpression assignment,
                                                                              @NotNull TokenSet replaceableOperatorTypes) {
    // The chain is matched by source text, so "$a" as the first operand matches the variable "$a"
    // however each is resolved.
    PhpPsiElement variable = assignment.getVariable();
    if (!(assignment.getValue() instanceof BinaryExpression) || variable == null) return null;
    BinaryExpression top = (BinaryExpression)assignment.getValue();
    if (!replaceableOperatorTypes.contains(top.getOperationType())) return null;
    PsiElement leftmost = top;
    // Walks down left operands only while the operator stays the same as the top's. For "$a = $a +
    // $b * $c" the walk stops at "$a" after one step, because "*" binds tighter and sits on the
    // right.
    while (leftmost instanceof BinaryExpression && ((BinaryExpression)leftmost).getOperationType() == top.getOperationType()) {
      leftmost = ((BinaryExpression)leftmost).getLeftOperand();
    }
    // Requires at least two levels of the same operator, so the single-operator form "$a = $a +
    // $b" returns null. Example: "$a = $a + $b + $c" yields the top "+".
    return leftmost != null && leftmost != top.getLeftOperand() && leftmost.getText().equals(variable.getText()) ? top.getOperation() : null;
  }

  @Override
  protected @Nullable PsiElement getOtherOperand(@NotNull AssignmentExpression assignment) {
    // The whole value is returned, so applyFix goes ahead whenever the assignment has a value.
    return assignment.getValue();
  }

  @Override
  public @NotNull String getReplacementExpressionString(@NotNull AssignmentExpression assignment) {
    PhpPsiElement variable = assignment.getVariable();
    PhpPsiElement value = assignment.getValue();
    if (variable == null || value == null) return "";
    // drop "$a op " from the start of the chain: the rest is what the operator assignment applies
    PsiElement leftmost = value;
    while (leftmost instanceof BinaryExpression) leftmost = ((BinaryExpression)leftmost).getLeftOperand();
    PsiElement firstOperator = leftmost != null && leftmost.getParent() instanceof BinaryExpression
                               ? ((BinaryExpression)leftmost.getParent()).getOperation() : null;
    // Offset of the end of the first operator inside the value text. For "$a + $b + $c" the first
    // "+" ends at 4, so the rest is "$b + $c". Without an operator it is 0, which keeps the whole
    // value.
    int restStart = firstOperator != null ? firstOperator.getTextRange().getEndOffset() - value.getTextRange().getStartOffset() : 0;
    String rest = value.getText().substring(restStart).trim();
    // The operator comes from the constructor, not from the value.
    return variable.getText() + " " + getOperatorText(myOperator) + "= " + rest;
  }
}
