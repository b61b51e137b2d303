/*
 * Tracks what a condition implies about PHP variables as a map from variable name to TRUE, FALSE
 * or AMBIGUOUS. The condition framework calls performDFA on each condition with the branch result
 * it is assuming. A bare named variable maps straight to that result, and other conditions go to
 * the superclass. The and/or callbacks then fold the maps of the two operands into one through the
 * two merge helpers. An empty map means nothing is known.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each map this analyzer yields is keyed by variable name, and a missing key means the condition
 * says nothing about that variable.
 */
public class PhpBooleanConstantValueDfaAnalyzer extends PhpConditionDFAnalyzer<Map<String, PhpBooleanConstantValueDfaAnalyzer.BooleanConstantState>> {

  @Override
  @NotNull
  public Map<String, BooleanConstantState> performDFA(@Nullable PsiElement condition, boolean result) {
    // A bare variable used as a condition, e.g. if ($x), is known to equal the branch result: on
    // the true branch $x maps to TRUE. Unnamed variables are left to the superclass.
    if (condition instanceof Variable && StringUtil.isNotEmpty(((Variable)condition).getName())) {
      BooleanConstantState state = result ? BooleanConstantState.TRUE : BooleanConstantState.FALSE;
      return Collections.singletonMap(((Variable)condition).getName(), state);
    }
    return super.performDFA(condition, result);
  }

  @Override
  @Nullable
  protected Map<String, BooleanConstantState> performDFAFromBooleanComparison(PsiElement left, PsiElement right,
                                                                              IElementType operationType, boolean result) {
    // Comparisons against boolean constants use the superclass's shared implementation unchanged,
    // so `$x == true` and similar forms yield the same kind of map.
    return super.doPerformDFAFromBooleanComparison(left, right, operationType, result);
  }

  @Override
  @NotNull
  public Map<String, BooleanConstantState> and(@NotNull Map<String, BooleanConstantState> leftOperand,
                           @NotNull Map<String, BooleanConstantState> rightOperand,
                           boolean conditionResult) {
    // When an && is true, both operands held, so facts from either side can be kept; when it is
    // false, which side failed is unknown.
    return merge(leftOperand, rightOperand, conditionResult);
  }

  @Override
  @NotNull
  public Map<String, BooleanConstantState> or(@NotNull Map<String, BooleanConstantState> leftOperand,
                                              @NotNull Map<String, BooleanConstantState> rightOperand,
                                              boolean conditionResult) {
    // The flag is inverted because a false || means both operands were false, which is the case
    // where facts can be combined. A true || is like a false &&.
    return merge(leftOperand, rightOperand, !conditionResult);
  }

  /**
   * Takes the union of variable names from both maps and merges each name's pair of states. Names
   * whose merged state is null are dropped.
   */
  private static Map<String, BooleanConstantState> merge(@NotNull Map<String, BooleanConstantState> leftOperand,
                                                         @NotNull Map<String, BooleanConstantState> rightOperand, boolean result) {
    // Returning the shared empty map avoids allocating a HashMap when neither side knows anything.
    if (leftOperand.isEmpty() && rightOperand.isEmpty()) return Collections.emptyMap();
    Map<String, BooleanConstantState> resultState = new HashMap<>();
    for (String leftVariableName : leftOperand.keySet()) {
      BooleanConstantState leftState = leftOperand.get(leftVariableName);
      BooleanConstantState rightState = rightOperand.get(leftVariableName);
      ContainerUtil.putIfNotNull(leftVariableName, merge(leftState, rightState, result), resultState);
    }
    // Covers names found only on the right, which the first loop skipped; the left state is passed
    // as null.
    for (String restRightOperandVariableName : rightOperand.keySet()) {
      if (leftOperand.containsKey(restRightOperandVariableName)) continue;
      ContainerUtil.putIfNotNull(
        restRightOperandVariableName,
        merge(null, rightOperand.get(restRightOperandVariableName), result),
        resultState
      );
    }
    return resultState;
  }

  @Nullable
  private static BooleanConstantState merge(@Nullable BooleanConstantState leftOperand,
                                            @Nullable BooleanConstantState rightOperand, boolean result) {
    // Decides the merged state of one variable. Equal states agree. If only one side knows the
    // variable, it is kept when both sides are known to hold (result true). Otherwise it becomes
    // AMBIGUOUS. For example, merging {a:TRUE} with {b:FALSE} when result is true gives {a:TRUE,
    // b:FALSE}, and when result is false gives {a:AMBIGUOUS, b:AMBIGUOUS}.
    if (leftOperand == rightOperand) return leftOperand;
    if (leftOperand == null) return result ? rightOperand : BooleanConstantState.AMBIGUOUS;
    if (rightOperand == null) return result ? leftOperand : BooleanConstantState.AMBIGUOUS;
    // Two different known states, such as TRUE against FALSE, give null, so the variable is left
    // out of the merged map.
    return null;
  }

  @Override
  public Map<String, BooleanConstantState> getEmpty() {
    return Collections.emptyMap();
  }

  /**
   * AMBIGUOUS marks a variable that the condition mentions without fixing its value on this
   * branch.
   */
  public enum BooleanConstantState {
    TRUE,
    FALSE,
    AMBIGUOUS
  }
}
