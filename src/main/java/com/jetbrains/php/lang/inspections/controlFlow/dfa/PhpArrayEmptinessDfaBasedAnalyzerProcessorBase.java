/*
 * Holds the logic shared by array emptiness processors. The state has three values, and UNKNOWN is
 * the default. Two branch states join to EMPTY only when both are EMPTY. A write through an array
 * element of the tracked variable discards what was known. Subclasses decide, through sameElement,
 * which element counts as the tracked variable.
 */
package com.jetbrains.php.lang.inspections.controlFlow.dfa;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.PhpConditionAlreadyCheckedInspection;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpArrayEmptinessDfaBasedAnalyzerProcessorBase<S extends PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState>>
  extends PhpDfaBasedAnalyzerProcessor<PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState, S> {

  /**
   * Shared state returned by getEmpty. Despite its name, it holds UNKNOWN, not
   * PhpArrayEmptinessState.EMPTY.
   */
  public static final PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpArrayEmptinessState> EMPTY =
    new PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<>("", PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState.UNKNOWN);

  public PhpArrayEmptinessDfaBasedAnalyzerProcessorBase(@Nullable CharSequence name, @Nullable PsiElement variable) {
    super(name, variable);
  }

  public enum PhpArrayEmptinessState {EMPTY, NOT_EMPTY, UNKNOWN}

  @NotNull
  @Override
  protected PhpArrayEmptinessState getUnknown() {
    return PhpArrayEmptinessState.UNKNOWN;
  }

  @Override
  public boolean isUnknown(@NotNull PhpVariableDfaState<PhpArrayEmptinessState> state) {
    return state.getState() == PhpArrayEmptinessState.UNKNOWN;
  }

  @Override
  protected PhpArrayEmptinessState createAmbiguousState(PhpArrayEmptinessState thenState, PhpArrayEmptinessState elseState) {
    // At a join of two branches, EMPTY survives only when both branches agree on it. Any other
    // pair gives UNKNOWN, including NOT_EMPTY with NOT_EMPTY.
    return thenState == PhpArrayEmptinessState.EMPTY &&
           elseState == PhpArrayEmptinessState.EMPTY
           ? PhpArrayEmptinessState.EMPTY
           : PhpArrayEmptinessState.UNKNOWN;
  }
  @Override
  public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
    PhpPsiElement anchor = instruction.getAnchor();
    // Nested element accesses are unwrapped to their innermost base value, so a write to $a[1][2]
    // is checked against $a itself.
    while (anchor instanceof ArrayAccessExpression){
      anchor = ((ArrayAccessExpression)anchor).getValue();
    }

    if (sameElement(anchor)) {
      // A modifying element access sets the state to UNKNOWN under the tracked name, records the
      // instruction, and returns false instead of delegating.
      if (PhpConditionAlreadyCheckedInspection.isModifyingAccess(instruction.getAccess(), true)) {
        //then we have changes in $a variable and all current conditions became invalid
        setState(new PhpVariableDfaStateWithInstruction<>(myVariableName, getUnknown(), instruction));
        return false;
      }
    }

    return super.processArrayAccessInstruction(instruction);
  }

  @NotNull
  @Override
  protected PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpVariableDfaState<PhpArrayEmptinessState> getEmpty() {
    return EMPTY;
  }

  /**
   * Decides whether a PSI element is the tracked variable; it must accept null.
   */
  public abstract boolean sameElement(@Nullable PsiElement element);
}
