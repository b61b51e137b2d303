package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks back from a use of a variable and collects the facts that the conditions on the way establish about
 * it (see {@link PhpDfaBasedTypeState}); {@link #apply} narrows a type of the variable by them.
 */
public class PhpDfaBasedTypeStateInferredAnalyzerProcessor
  extends PhpDfaBasedAnalyzerProcessor<PhpDfaBasedTypeState, PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState> {
  protected boolean myGlobal;
  protected final boolean myStopOnNegations;

  /**
   * @param global          whether the analysis may resolve references through the index
   * @param stopOnNegations whether the facts of negated conditions are collected (rather than the others)
   */
  public PhpDfaBasedTypeStateInferredAnalyzerProcessor(@Nullable CharSequence variableName, @Nullable PsiElement variable, boolean global,
                                                       boolean stopOnNegations) {
    super(variableName, variable);
    myGlobal = global;
    myStopOnNegations = stopOnNegations;
  }

  @Override
  protected @NotNull PhpDfaBasedTypeState getUnknown() {
    return PhpDfaBasedTypeState.UNKNOWN;
  }

  @Override
  public boolean isUnknown(@NotNull PhpVariableDfaState<PhpDfaBasedTypeState> state) {
    // This uses is() rather than ==, so another UNKNOWN instance with the same name also counts as
    // unknown.
    return state.getState().is(getUnknown());
  }

  @Override
  protected PhpDfaBasedTypeState createAmbiguousState(PhpDfaBasedTypeState state1, PhpDfaBasedTypeState state2) {
    // Two different facts that meet where paths join become one composite fact holding both.
    return new PhpAmbiguousCompositeTypeState(state1, state2);
  }

  @Override
  protected @NotNull PhpVariableDfaState<PhpDfaBasedTypeState> getEmpty() {
    return PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState.EMPTY;
  }

  @Override
  public @NotNull PhpDfaBaseStateConditionDFAnalyzer createAnalyzer() {
    return createAnalyzer(myStopOnNegations);
  }

  protected @NotNull PhpDfaBaseStateConditionDFAnalyzer createAnalyzer(boolean stopOnNegations) {
    return new PhpDfaBaseStateConditionDFAnalyzer(myGlobal, stopOnNegations);
  }

  /** The type narrowed by the collected facts; unchanged when nothing is known. */
  public @NotNull PhpType apply(@NotNull PhpType type) {
    PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> state = getState();
    // With nothing collected, or only UNKNOWN, the type is left as it came.
    if (state == null || state.getState() == null || isUnknown(state)) return type;
    PhpType applied = state.getState().applyType(type);
    // An overriding applyType may return null; the incoming type is kept then.
    return applied == null ? type : applied;
  }
}
