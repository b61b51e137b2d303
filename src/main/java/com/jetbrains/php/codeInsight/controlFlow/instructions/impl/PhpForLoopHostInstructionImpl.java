/*
 * Models the control-flow host node of a PHP for statement and adds facts that data-flow passes
 * read from it. At construction it computes a flag, returned by conditionExecutedAtLeastOnce(),
 * from the last conditional expression and the assignment initializers. It splits the condition
 * recursively on && and || operators, and for each leaf compares the type state that a matching
 * initializer produces with the states the inspection returns for that condition. appendSuccessors
 * queues the ordinary successors but moves false-condition successors into a map keyed by this
 * host's predecessors. The instruction to skip and the last repeated expression are plain mutable
 * fields that callers set and read.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaDelegateBasedTypeState;
import com.jetbrains.php.lang.inspections.controlFlow.PhpConditionAlreadyCheckedInspection;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaAnalyzerProcessor;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpForLoopHostInstructionImpl extends PhpLoopHostInstructionImpl {

  /**
   * A typed zero-length array handed to toArray, so the delegate state receives a
   * PhpDfaBasedTypeState[].
   */
  private static final PhpDfaBasedTypeState[] EMPTY_STATES = PhpDfaBasedTypeState.EMPTY_ARRAY;
  /**
   * Computed once in the constructor and never changed afterwards.
   */
  private final boolean myConditionExecutedAtLeastOnce;
  /**
   * Stays null until a caller sets it through setLastRepeatedExpression.
   */
  private PhpInstructionImpl myLastRepeatedExpression;

  public PhpForLoopHostInstructionImpl(For anchor) {
    super(anchor);
    // Runs after super(anchor) has stored the For anchor, which getStatement() reads through
    // getAnchor().
    myConditionExecutedAtLeastOnce = conditionExecutedAtLeastOnce(this);
  }

  /**
   * Stays null until setInitialEdgesToSkipInFirstPass is called; that setter and this getter use
   * different names for the same field.
   */
  private PhpInstruction myInitialInstructionToSkip = null;

  /**
   * A condition successor whose getResult() is false is never queued; instead each predecessor of
   * this host is mapped to it, overwriting any earlier entry for that predecessor. For example,
   * with predecessors A and B and successors T (true) and F (false), the pool gets T and the map
   * gets A→F and B→F.
   */
  public void appendSuccessors(Deque<PhpInstruction> pool,
                               Map<PhpInstruction, PhpInstruction> loopFalseHostInstructionToSkip) {
    for (PhpInstruction successor : mySuccessors) {
      if (successor instanceof PhpConditionInstruction && !((PhpConditionInstruction)successor).getResult()) {
        for (PhpInstruction predecessor : getPredecessors()) {
          // map each predecessor to it's for false loop post condition
          loopFalseHostInstructionToSkip.put(predecessor, successor);
        }
      }
      else {
        pool.add(successor);
      }
    }
  }

  public PhpInstruction getInitialInstructionToSkip() {
    return myInitialInstructionToSkip;
  }

  public void setInitialEdgesToSkipInFirstPass(PhpInstruction instruction) {
    myInitialInstructionToSkip = instruction;
  }

  @NotNull
  public For getStatement() {
    return (For)getAnchor();
  }

  public boolean conditionExecutedAtLeastOnce() {
    return myConditionExecutedAtLeastOnce;
  }

  public void setLastRepeatedExpression(PhpInstructionImpl lastRepeatedExpression) {
    myLastRepeatedExpression = lastRepeatedExpression;
  }

  public PhpInstructionImpl getLastRepeatedExpression() {
    return myLastRepeatedExpression;
  }

  private static boolean conditionExecutedAtLeastOnce(@NotNull PhpForLoopHostInstructionImpl instruction) {
    final For phpFor = instruction.getStatement();
    // Only the last conditional expression counts: in `for ($i = 0; $a, $i < 3; $i++)` the
    // condition is `$i < 3`. With no condition the flag is false.
    final PhpPsiElement condition = ArrayUtil.getLastElement(phpFor.getConditionalExpressions());
    if (condition == null) return false;
    // Initializers that are not assignments are dropped, and getStateFromInitialExpressions later
    // casts each remaining element to AssignmentExpression on the strength of this filter.
    final Collection<PsiElement> initialExpressions = ContainerUtil.filter(phpFor.getInitialExpressions(),
                                                                           e -> e instanceof AssignmentExpression);
    if (initialExpressions.isEmpty()) return false;
    return conditionExecutedAtLeastOnce(instruction, condition, initialExpressions);
  }

  private static boolean conditionExecutedAtLeastOnce(@NotNull PhpForLoopHostInstructionImpl instruction,
                                                      @Nullable PsiElement condition,
                                                      final Collection<PsiElement> initialExpressions) {
    final For phpFor = instruction.getStatement();
    // A null operand can arrive from the recursive calls on a binary expression's left or right
    // side.
    if (condition == null) return false;

    if (condition instanceof BinaryExpression) {
      final IElementType type = ((BinaryExpression)condition).getOperationType();
      // For `$i < 3 && $j > 0` both sides must be covered, while for `||` one side is enough; any
      // other operator falls through and is treated as a single leaf.
      if (PhpTokenTypes.tsAND_OPS.contains(type)) {
        return conditionExecutedAtLeastOnce(instruction, ((BinaryExpression)condition).getLeftOperand(), initialExpressions) &&
               conditionExecutedAtLeastOnce(instruction, ((BinaryExpression)condition).getRightOperand(), initialExpressions);
      }
      else if (PhpTokenTypes.tsOR_OPS.contains(type)) {
        return conditionExecutedAtLeastOnce(instruction, ((BinaryExpression)condition).getLeftOperand(), initialExpressions) ||
               conditionExecutedAtLeastOnce(instruction, ((BinaryExpression)condition).getRightOperand(), initialExpressions);
      }
    }

    final Collection<PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState>> states = getState(instruction, condition);

    for (PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> state : states) {
      final PhpDfaBasedTypeState stateFromInitialExpressions = getStateFromInitialExpressions(instruction,
                                                                                              condition,
                                                                                              initialExpressions,
                                                                                              state);
      // Returns true on the first state that the initializer-derived state is covered by; no
      // states, or no match at all, gives false.
      if (stateFromInitialExpressions != null && stateFromInitialExpressions.coveredBy(phpFor.getProject(), state.getState(), false)) {
        return true;
      }
    }

    return false;
  }

  @NotNull
  private static Collection<PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState>> getState(@NotNull PhpForLoopHostInstructionImpl instruction,
                                                                                                                            PsiElement condition) {
    // Reuses the state lookup of PhpConditionAlreadyCheckedInspection with fixed boolean flags.
    return PhpConditionAlreadyCheckedInspection.getState(instruction, condition, true, false);
  }

  @Nullable
  private static PhpDfaBasedTypeState getStateFromInitialExpressions(@NotNull PhpInstruction instruction,
                                                                     @NotNull PsiElement condition,
                                                                     final Collection<PsiElement> initialExpressions,
                                                                     PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> state) {
    // Collects one state for each initializer that assigns the element the condition's analyzer
    // tracks.
    final Collection<PhpDfaBasedTypeState> statesFromInitialExpressions = new ArrayList<>();
    for (final PsiElement expression : initialExpressions) {
      // A new analyzer is built for each initializer, so each assignment is registered against the
      // same condition state; initializers for which none can be built are skipped.
      final @Nullable PhpPreviousDfaAnalyzerProcessor analyzer = PhpConditionAlreadyCheckedInspection.createPreviousAnalyzer(condition,
                                                                                                                            state,
                                                                                                                            false,
                                                                                                                            TextRange.EMPTY_RANGE,
                                                                                                                            false);
      if (analyzer == null) continue;
      analyzer.setNonGlobal();
      final PhpPsiElement variable = ((AssignmentExpression)expression).getVariable();
      final PhpPsiElement value = ((AssignmentExpression)expression).getValue();
      // Only an assignment whose target the analyzer treats as the same element is used: with `$i
      // = 0, $j = 5` and condition `$i < 3`, only `$i = 0` is registered.
      if (variable != null && value != null && analyzer.sameElement(variable)) {
        analyzer.setNonRestartable();
        analyzer.registerStateFromAssignedValue(instruction, value, variable);
        final PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> analyzerState = analyzer.getState();
        if (analyzerState != null) {
          statesFromInitialExpressions.add(analyzerState.getState());
        }
      }
    }

    // Null when nothing matched, which the caller treats as not covered; otherwise the states are
    // combined into one delegate state tagged "FOR INIT".
    return statesFromInitialExpressions.isEmpty()
           ? null
           : new PhpDfaDelegateBasedTypeState("FOR INIT", statesFromInitialExpressions.toArray(EMPTY_STATES));
  }
}
