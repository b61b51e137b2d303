package com.jetbrains.php.lang.inspections.quickfix.assignment;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rewrites "$a = $a op $b" as "$a op= $b" (and "$a = $b op $a" the same way for the operators whose operands may
 * change places).
 */
public class PhpReplaceAssignmentWithOperatorAssignmentQuickFix implements LocalQuickFix {
  private final @Nls String myName;

  public PhpReplaceAssignmentWithOperatorAssignmentQuickFix(@NotNull @Nls String name) {
    myName = name;
  }

  @Override
  public @NotNull String getFamilyName() {
    return myName;
  }

  public static @NotNull String getOperatorText(@NotNull BinaryExpression expression) {
    PsiElement operation = expression.getOperation();
    return operation != null ? operation.getText() : "";
  }

  /** The operand that is not the assigned variable, or null when the variable is not an operand. */
  protected @Nullable PsiElement getOtherOperand(@NotNull AssignmentExpression assignment) {
    PhpPsiElement variable = assignment.getVariable();
    if (!(assignment.getValue() instanceof BinaryExpression) || variable == null) return null;
    BinaryExpression value = (BinaryExpression)assignment.getValue();
    PsiElement left = value.getLeftOperand();
    PsiElement right = value.getRightOperand();
    // Operands are compared by text. The left one is tried first, so "$a = $a + $a" keeps the
    // right "$a".
    if (left != null && left.getText().equals(variable.getText())) return right;
    if (right != null && right.getText().equals(variable.getText())) return left;
    return null;
  }

  /** The operator assignment the fix writes, e.g. "$a += $b". */
  public @NotNull String getReplacementExpressionString(@NotNull AssignmentExpression assignment) {
    PhpPsiElement variable = assignment.getVariable();
    PsiElement other = getOtherOperand(assignment);
    String operator = assignment.getValue() instanceof BinaryExpression ? getOperatorText((BinaryExpression)assignment.getValue()) : "";
    // A missing variable, operator or operand becomes an empty string rather than null.
    return (variable != null ? variable.getText() : "") + " " + operator + "= " + (other != null ? other.getText() : "");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    if (!(descriptor.getPsiElement() instanceof AssignmentExpression)) return;
    AssignmentExpression assignment = (AssignmentExpression)descriptor.getPsiElement();
    // Nothing is written unless the variable is one of the operands.
    if (getOtherOperand(assignment) == null) return;
    SelfAssignmentExpression replacement =
      PhpPsiElementFactory.createPhpPsiFromText(project, SelfAssignmentExpression.class, getReplacementExpressionString(assignment) + ";");
    assignment.replace(replacement);
  }
}
