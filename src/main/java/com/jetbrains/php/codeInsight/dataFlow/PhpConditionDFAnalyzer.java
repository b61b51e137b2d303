/*
 * Derives a data-flow state of type E from a PHP branch condition, for the branch where the
 * condition is taken as true or as false (the boolean result). performDFA walks the expression
 * recursively: "!" flips the result, && and || analyze both operands and merge them through the
 * abstract and/or, parentheses and assignments are unwrapped, and a ternary merges both variants
 * with or. ==, ===, != and !== comparisons against a true or false literal re-enter performDFA on
 * the other operand with an adjusted result. Subclasses supply E, the merges and the empty state
 * returned for anything unrecognized.
 */
package com.jetbrains.php.codeInsight.dataFlow;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.intentions.PhpNegateExpressionIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpConditionDFAnalyzer<E> extends PhpDFAnalyzer<E> {

  /**
   * Membership here decides the polarity in doPerformDFAFromBooleanComparison; the not-equal
   * tokens below only widen the set of operators that reach the literal check.
   */
  protected static final TokenSet EQUALITY_TOKENS = TokenSet.create(PhpTokenTypes.opEQUAL, PhpTokenTypes.opIDENTICAL);
  private final TokenSet NOT_EQUALITY_TOKENS = TokenSet.create(PhpTokenTypes.opNOT_EQUAL, PhpTokenTypes.opNOT_IDENTICAL);
  private final TokenSet COMPARISON_EQUALITY_OPS = TokenSet.orSet(EQUALITY_TOKENS, NOT_EQUALITY_TOKENS);

  @Override
  @NotNull
  public E performDFA(@NotNull PhpConditionInstruction instruction) {
    return performDFA(instruction.getCondition(), instruction.getResult());
  }

  @NotNull
  public E performDFA(@Nullable PsiElement condition, boolean result) {
    // A missing operand, e.g. an incomplete expression while editing, yields the empty state.
    if (condition == null) {
      return getEmpty();
    }
    if (condition instanceof UnaryExpression) {
      final UnaryExpression unaryExpression = (UnaryExpression)condition;
      final PsiElement operation = unaryExpression.getOperation();

      // A unary operation other than "!", or one without an operator, falls through to the empty
      // state at the end.
      if (operation != null) {
        final IElementType operationType = operation.getNode().getElementType();

        if (operationType == PhpTokenTypes.opNOT) {
          return performDFA(unaryExpression.getValue(), !result);
        }
      }
    }
    else if (condition instanceof BinaryExpression) {
      final BinaryExpression binaryExpression = (BinaryExpression)condition;
      final IElementType operationType = binaryExpression.getOperationType();

      // Both operands are analyzed under the same result; how the two states combine for that
      // branch is left to and().
      if (PhpTokenTypes.tsAND_OPS.contains(operationType)) {
        final E leftOperand = performDFA(binaryExpression.getLeftOperand(), result);
        final E rightOperand = performDFA(binaryExpression.getRightOperand(), result);

        return and(leftOperand, rightOperand, result);
      }
      else if (PhpTokenTypes.tsOR_OPS.contains(operationType)) {
        final E leftOperand = performDFA(binaryExpression.getLeftOperand(), result);
        final E rightOperand = performDFA(binaryExpression.getRightOperand(), result);

        return or(leftOperand, rightOperand, result);
      }
      else if (COMPARISON_EQUALITY_OPS.contains(operationType)) {
        PsiElement left = binaryExpression.getLeftOperand();
        PsiElement right = binaryExpression.getRightOperand();

        // If neither side is a true/false literal the comparison tells nothing and the empty state
        // is returned below.
        final E dfaFromBooleanComparison = tryComputeStateFromConditionalGuard(left, right, operationType, result);
        if (dfaFromBooleanComparison != null) {
          return dfaFromBooleanComparison;
        }
      }
    }
    else if (condition instanceof ParenthesizedExpression) {
      return performDFA(((ParenthesizedExpression)condition).extract(), result);
    }
    else if (condition instanceof TernaryExpression) {
      // Either variant may be the value that produced the result, so the two states are merged as
      // alternatives with or().
      final E trueVariant = performDFA(((TernaryExpression)condition).getTrueVariant(), result);
      final E falseVariant = performDFA(((TernaryExpression)condition).getFalseVariant(), result);
      return or(trueVariant, falseVariant, result);
    }
    else if (condition instanceof AssignmentExpression) {
      // The condition value of "$a = expr" is the assigned value, so only the right-hand side is
      // analyzed.
      return performDFA(((AssignmentExpression)condition).getValue(), result);
    }

    return getEmpty();
  }

  @Nullable
  public E tryComputeStateFromConditionalGuard(PsiElement left, PsiElement right, IElementType operationType, boolean result) {
    E dfaFromBooleanComparison = computeStateFromConditionalGuard(left, right, operationType, result);

    if (dfaFromBooleanComparison != null) {
      return dfaFromBooleanComparison;
    }

    // Retried with operands swapped so a literal on the left, as in "true == $a", is recognized as
    // well.
    dfaFromBooleanComparison = computeStateFromConditionalGuard(right, left, operationType, result);

    if (dfaFromBooleanComparison != null) {
      return dfaFromBooleanComparison;
    }

    return null;
  }

  @Nullable
  protected E computeStateFromConditionalGuard(PsiElement left, PsiElement right, IElementType operationType, boolean result) {
    return performDFAFromBooleanComparison(left, right, operationType, result);
  }

  @Nullable
  protected E performDFAFromBooleanComparison(PsiElement left, PsiElement right, IElementType operationType, boolean result) {
    // Loose operators are used on both branches, but === only when it holds and !== only when it
    // fails: if "$x === true" is false, $x may still be truthy (for example 1), so that case is
    // used only when both sides are boolean-like.
    if (operationType == PhpTokenTypes.opEQUAL || operationType == PhpTokenTypes.opNOT_EQUAL ||
      operationType == PhpTokenTypes.opIDENTICAL && result ||
      operationType == PhpTokenTypes.opNOT_IDENTICAL && !result ||
      (isBoolean(left) && isBoolean(right))) {
      // handle assignment like this:
      // $someVar = $x == $y == true;
      // $someVar is track like a boolean

      final E fromBooleanComparison = doPerformDFAFromBooleanComparison(left, right, operationType, result);
      if (fromBooleanComparison != null) {
        return fromBooleanComparison;
      }
    }

    return null;
  }

  /**
   * Treats a true/false constant, a negation, or a logical or comparison binary expression as
   * boolean-valued, after removing parentheses.
   */
  private static boolean isBoolean(PsiElement element) {
    element = PhpPsiUtil.unparenthesize(element);

    if (element instanceof ConstantReference) {
      return PhpLangUtil.isTrue(element) || PhpLangUtil.isFalse(element);
    }
    else if (element instanceof UnaryExpression && PhpNegateExpressionIntention.isNegation((UnaryExpression)element)) {
      return true;
    }
    else if (element instanceof BinaryExpression &&
      (PhpTokenTypes.tsLOGICAL_OPS.contains(((BinaryExpression)element).getOperationType()) ||
        PhpTokenTypes.tsCOMPARE_OPS.contains(((BinaryExpression)element).getOperationType()))) {
      return true;
    }

    return false;
  }

  @Nullable
  protected E doPerformDFAFromBooleanComparison(PsiElement left, PsiElement right, IElementType operationType, boolean result) {
    // Polarity example: "$a == true" with result true gives true == true, so $a is analyzed as
    // true; "$a == false" with result true gives true != true, so $a is analyzed as false; "$a !=
    // false" with result true becomes false != true, i.e. $a true.
    if (PhpLangUtil.isTrue(right)) {
      return performDFA(left, EQUALITY_TOKENS.contains(operationType) == result);
    }
    else if (PhpLangUtil.isFalse(right)) {
      return performDFA(left, EQUALITY_TOKENS.contains(operationType) != result);
    }

    return null;
  }

  /**
   * Must always return a state, since performDFA passes its value on without null checks.
   */
  @NotNull
  public abstract E and(@NotNull E leftOperand, @NotNull E rightOperand, boolean result);

  @NotNull
  public abstract E or(@NotNull E leftOperand, @NotNull E rightOperand, boolean result);

  public abstract E getEmpty();
}
