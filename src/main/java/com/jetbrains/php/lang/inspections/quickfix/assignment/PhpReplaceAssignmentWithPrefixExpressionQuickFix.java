package com.jetbrains.php.lang.inspections.quickfix.assignment;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import org.jetbrains.annotations.NotNull;

/** Rewrites "$i = $i + 1" as "++$i" and "$i = $i - 1" as "--$i". */
public class PhpReplaceAssignmentWithPrefixExpressionQuickFix extends PhpReplaceWithPrefixExpressionQuickFix<AssignmentExpression> {
  public PhpReplaceAssignmentWithPrefixExpressionQuickFix(AssignmentExpression assignment) {
    super(assignment);
  }

  @Override
  protected @NotNull IElementType getOperatorType(@NotNull AssignmentExpression assignment) {
    // The cast throws unless the value is a binary expression, so the fix may only be created for
    // such assignments.
    return ((BinaryExpression)assignment.getValue()).getOperationType();
  }

  @Override
  protected @NotNull IElementType getPlusOperatorType() {
    // The plain "+" token, because the operator is read from the binary value.
    return PhpTokenTypes.opPLUS;
  }

  @Override
  protected @NotNull String getToBeReplacedOperatorText(@NotNull AssignmentExpression assignment) {
    // The whole assignment text is what gets replaced.
    return assignment.getText();
  }

  @Override
  public @NotNull String getFamilyName() {
    return getName();
  }
}
