package com.jetbrains.php.lang.inspections.quickfix.assignment;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import org.jetbrains.annotations.NotNull;

/** Rewrites "$i += 1" as "++$i" and "$i -= 1" as "--$i". */
public class PhpReplaceOperatorAssignmentWithPrefixExpressionQuickFix extends PhpReplaceWithPrefixExpressionQuickFix<SelfAssignmentExpression> {
  public PhpReplaceOperatorAssignmentWithPrefixExpressionQuickFix(SelfAssignmentExpression assignment) {
    super(assignment);
  }

  @Override
  protected @NotNull IElementType getOperatorType(@NotNull SelfAssignmentExpression assignment) {
    // A compound token such as "+=" or "-=", not the plain operator.
    return assignment.getOperationType();
  }

  @Override
  protected @NotNull IElementType getPlusOperatorType() {
    // The compound "+=" token, because getOperatorType returns the operation type of the operator
    // assignment.
    return PhpTokenTypes.opPLUS_ASGN;
  }

  @Override
  protected @NotNull String getToBeReplacedOperatorText(@NotNull SelfAssignmentExpression assignment) {
    PsiElement operation = assignment.getOperation();
    // Without an operator element, the text of the whole expression is used instead.
    return operation != null ? operation.getText() : assignment.getText();
  }

  @Override
  public @NotNull String getFamilyName() {
    return getName();
  }
}
