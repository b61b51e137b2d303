/*
 * Marks a data-flow state as strict by wrapping a delegate. Type narrowing and the is test go
 * straight to the delegate, while coverage and exclusion add their own rules. Two strict states
 * are compared through their delegates with type checks turned off. A primitive comparison against
 * a weakly null operand is decided directly from whether the delegate is NULL, ALWAYS_FALSE or
 * NOT_FALSE_NOT_NULL; all other states fall back to the base check or to the delegate's own
 * answer.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.openapi.project.Project;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;

public class PhpStrictVariableDfaState extends PhpDfaBasedTypeState {
  @NotNull
  private final PhpDfaBasedTypeState myState;

  public PhpStrictVariableDfaState(@NotNull PhpDfaBasedTypeState state) {
    // The name is built from the delegate's toString: a delegate printing X yields "STRICT :X".
    super("STRICT :" + state.toString());
    myState = state;
  }

  public PhpDfaBasedTypeState getDelegate() {
    return myState;
  }

  @Override
  public PhpType applyType(PhpType givenType) {
    return myState.applyType(givenType);
  }

  @Override
  public boolean coveredBy(Project project,
                           @NotNull PhpDfaBasedTypeState state,
                           boolean checkTypes,
                           MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    if (state instanceof PhpStrictVariableDfaState) {
      // For two strict states checkTypes is forced to false and skippedStates is dropped.
      return myState.coveredBy(project, ((PhpStrictVariableDfaState)state).myState, false);
    }
    if (isCoveringPrimitiveTypeCheck(state, false)) {
      return true;
    }
    // Otherwise covered when the base rule holds or the delegate reports that it is the given
    // state.
    return super.coveredBy(project, state, checkTypes, skippedStates) || myState.is(state);
  }

  /**
   * True only for a comparison state whose operand is weakly null. With reverse false, a
   * non-negated comparison matches a NULL or ALWAYS_FALSE delegate and a negated one matches
   * NOT_FALSE_NOT_NULL; reverse true swaps which negation pairs with which delegates, so
   * excludedBy reuses the same table.
   */
  private boolean isCoveringPrimitiveTypeCheck(@NotNull PhpDfaBasedTypeState state, boolean reverse) {
    return state instanceof PhpDfaDelegateBasedTypeState.PhpPrimitiveTypeCheckByComparison && ((PhpDfaDelegateBasedTypeState.PhpPrimitiveTypeCheckByComparison)state).operandIsWeaklyNull() && (((PhpDfaDelegateBasedTypeState.PhpPrimitiveTypeCheckByComparison)state).isNegated() == reverse && (myState == NULL || myState == ALWAYS_FALSE) || ((PhpDfaDelegateBasedTypeState.PhpPrimitiveTypeCheckByComparison)state).isNegated() != reverse && myState == PhpDfaDelegateBasedTypeState.NOT_FALSE_NOT_NULL);
  }

  @Override
  public boolean excludedBy(Project project,
                            @NotNull PhpDfaBasedTypeState state,
                            boolean checkTypes,
                            MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    if (state instanceof PhpStrictVariableDfaState) {
      return myState.excludedBy(project, ((PhpStrictVariableDfaState)state).myState, false);
    }
    if (isCoveringPrimitiveTypeCheck(state, true)) {
      return true;
    }
    // Otherwise excluded when the base rule holds or the delegate has the given state registered
    // as excluded.
    return super.excludedBy(project, state, checkTypes, skippedStates) || myState.isRegisteredAsExcluded(state);
  }

  @Override
  public boolean is(PhpDfaBasedTypeState state) {
    return myState.is(state);
  }
}
