/*
 * Decides whether a plain assignment `$var = X op Y` can become `$var op= other`. The value must
 * be a binary expression whose operator is in the configured set. The variable must be
 * PSI-equivalent to the left operand, or to the right operand when the operator is commutative.
 * The remaining operand must then pass an optional extra condition. The class also supplies the
 * highlight type used by both inspections.
 */
package com.jetbrains.php.lang.inspections.assignment;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;

public class PhpReplaceableAssignmentCondition implements Condition<AssignmentExpression> {
  private final TokenSet myReplaceableOperatorTypes;
  private final TokenSet myCommutativeOperatorTypes;
  /**
   * Applied to the operand that remains after the rewrite, which is the left operand when the
   * variable matched on the right.
   */
  private final Condition<? super PsiElement> myRightOperandCondition;

  public PhpReplaceableAssignmentCondition(TokenSet replaceableOperatorTypes, TokenSet commutativeOperatorTypes) {
    // With alwaysTrue, any remaining operand is accepted.
    this(replaceableOperatorTypes, commutativeOperatorTypes, Conditions.alwaysTrue());
  }

  public PhpReplaceableAssignmentCondition(TokenSet replaceableOperatorTypes,
                                           TokenSet commutativeOperatorTypes,
                                           Condition<? super PsiElement> rightOperandCondition) {
    myReplaceableOperatorTypes = replaceableOperatorTypes;
    myCommutativeOperatorTypes = commutativeOperatorTypes;
    myRightOperandCondition = rightOperandCondition;
  }

  @Override
  public boolean value(AssignmentExpression assignment) {
    // self assignment expression (e.g. $a += 5) doesn't match this inspection.
    if (assignment instanceof SelfAssignmentExpression) {
      return false;
    }

    final PhpPsiElement value = assignment.getValue();
    if (!(value instanceof BinaryExpression)) {
      return false;
    }

    final BinaryExpression expression = (BinaryExpression)value;
    final IElementType operatorType = expression.getOperationType();
    if (!myReplaceableOperatorTypes.contains(operatorType)) {
      return false;
    }

    final PhpPsiElement variable = assignment.getVariable();
    final PsiElement leftOperand = expression.getLeftOperand();
    final PsiElement rightOperand = expression.getRightOperand();

    // Incomplete PSI, for example while typing `$a = $a +`, can leave an operand null; such
    // assignments are rejected instead of failing.
    if (variable == null || leftOperand == null || rightOperand == null) {
      return false;
    }

    // ($var = $var + $expr) -> ($var += $expr)
    if (PsiEquivalenceUtil.areElementsEquivalent(variable, leftOperand)) {
      return myRightOperandCondition.value(rightOperand);
    }
    // ($var = $expr + $var) --> ($var += $expr)
    if (myCommutativeOperatorTypes.contains(operatorType)
      && PsiEquivalenceUtil.areElementsEquivalent(variable, rightOperand)) {
      return myRightOperandCondition.value(leftOperand);
    }

    return false;
  }

  /**
   * A variable that may have side effects, such as `$arr[f()]`, runs `f()` twice in `$arr[f()] =
   * $arr[f()] + 1` but only once in the compound form, so such cases are reported as INFORMATION
   * instead of a warning.
   */
  static ProblemHighlightType getHighlightType(AssignmentExpression assignment) {
    return PhpSideEffectDetector.canContainSideEffect(assignment.getVariable())
           ? ProblemHighlightType.INFORMATION
           : ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
  }
}
