/*
 * Base for data-flow analyzers that track type states. It defines the unknown state, the empty
 * variable state, and how two differing states merge into an ambiguous composite, while subclasses
 * supply the concrete condition analyzer. The public createAnalyzer() always calls the subclass
 * factory with force set to true. When the result is a PhpDfaBaseStateConditionDFAnalyzer, it
 * switches that analyzer to ambiguous composite states. Two flags are kept for subclasses: whether
 * binary expressions are reversed, and a global flag that starts true.
 */
package com.jetbrains.php.lang.inspections.controlFlow.constantCondition;

import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpAmbiguousCompositeTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;

import org.jetbrains.annotations.NotNull;

public abstract class PhpInitialDfaBasedTypeStateAnalyzer<S extends PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpDfaBasedTypeState>>
  extends PhpDfaBasedAnalyzerProcessor<PhpDfaBasedTypeState, S> {
  protected final boolean myReverseBinaryExpression;
  protected boolean myGlobal = true;

  public PhpInitialDfaBasedTypeStateAnalyzer(boolean reverseBinaryExpression) {
    super(null, null);
    myReverseBinaryExpression = reverseBinaryExpression;
  }

  @NotNull
  @Override
  protected PhpDfaBasedTypeState getUnknown() {
    return PhpDfaBasedTypeState.UNKNOWN;
  }

  @Override
  public boolean isUnknown(@NotNull PhpVariableDfaState<PhpDfaBasedTypeState> state) {
    // A state is unknown when its inner type state matches UNKNOWN through is(), not through
    // reference equality.
    return state.getState().is(getUnknown());
  }

  @Override
  protected PhpDfaBasedTypeState createAmbiguousState(PhpDfaBasedTypeState state1, PhpDfaBasedTypeState state2) {
    // Two states arriving from different paths are combined into one composite, so neither is
    // dropped.
    return new PhpAmbiguousCompositeTypeState(state1, state2);
  }

  @NotNull
  @Override
  protected PhpVariableDfaState<PhpDfaBasedTypeState> getEmpty() {
    return PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState.EMPTY;
  }

  @NotNull
  @Override
  public PhpConditionDFAnalyzer<S> createAnalyzer() {
    final PhpConditionDFAnalyzer<S> analyzer = createAnalyzer(true);
    // Only this analyzer type is switched to composite states; any other analyzer is returned
    // unchanged.
    if(analyzer instanceof PhpDfaBaseStateConditionDFAnalyzer) {
      ((PhpDfaBaseStateConditionDFAnalyzer)analyzer).setAmbiguousCompositeState();
    }
    return analyzer;
  }

  @NotNull
  protected abstract PhpConditionDFAnalyzer<S> createAnalyzer(boolean force);

  /**
   * One-way switch: nothing shown sets the flag back to true.
   */
  public void setNonGlobal() {
    myGlobal = false;
  }
}
