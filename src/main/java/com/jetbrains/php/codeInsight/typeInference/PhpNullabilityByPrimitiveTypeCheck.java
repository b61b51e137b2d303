/*
 * Two fixed nullability states, NOT_NULL and NULL, each wrapping an existing data-flow state and
 * forwarding type narrowing, coverage and exclusion checks to it. The private constructor makes
 * these two the only instances. Checked against any instance of this same class, a state is never
 * covered and never excluded.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.openapi.project.Project;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;

class PhpNullabilityByPrimitiveTypeCheck extends PhpDfaBasedTypeState {

  /**
   * The string goes to the base constructor as the state's name; the behaviour comes wholly from
   * the wrapped state.
   */
  public static final PhpNullabilityByPrimitiveTypeCheck NOT_NULL = new PhpNullabilityByPrimitiveTypeCheck(" != null", PhpDfaDelegateBasedTypeState.NOT_FALSE_NOT_NULL);
  public static final PhpNullabilityByPrimitiveTypeCheck NULL = new PhpNullabilityByPrimitiveTypeCheck(" == null", PhpDfaBaseStateConditionDFAnalyzer.PROBABLY_FALSE);
  @NotNull
  private final PhpDfaBasedTypeState myState;

  private PhpNullabilityByPrimitiveTypeCheck(String name,
                                             @NotNull PhpDfaBasedTypeState state) {
    super(name);
    myState = state;
  }

  @Override
  public boolean coveredBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean checkTypes,
                           MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    // The map of skipped states is not passed on; the wrapped state is asked through its
    // three-argument overload.
    return !(state instanceof PhpNullabilityByPrimitiveTypeCheck) && myState.coveredBy(project, state, checkTypes);
  }

  @Override
  public boolean excludedBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean checkTypes,
                            MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    return !(state instanceof PhpNullabilityByPrimitiveTypeCheck) && myState.excludedBy(project, state, checkTypes);
  }

  @Override
  public PhpType applyType(PhpType givenType) {
    // Narrowing is exactly that of the wrapped state, so NOT_NULL narrows like NOT_FALSE_NOT_NULL.
    return myState.applyType(givenType);
  }
}
