/*
 * Models a dataflow type state for a strict comparison involving one named PHP variable,
 * optionally negated. Two such states are equal when they name the same variable and have the same
 * negation. To decide coverage or exclusion against another state, the code first tries the static
 * range-check helpers. It then tries the mirrored strict state or a
 * PhpVariableCheckDfaBasedTypeState built from the same argument info. Only if neither applies
 * does it defer to the superclass.
 */
package com.jetbrains.php.lang.inspections.controlFlow.constantCondition;

import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.lang.PhpLangUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PhpStrictVariableCheckDfaBasedTypeState extends PhpDfaBasedTypeState implements PhpVariableBasedTypeState {
  @NotNull public final PhpStateArgumentInfo myArgumentInfo;

  public final String myVariableName;
  public final boolean myNegatedCheck;

  public PhpStrictVariableCheckDfaBasedTypeState(@NotNull PhpStateArgumentInfo argumentInfo, boolean negatedCheck) {
    // The superclass label embeds the argument name, so states for different variables get
    // different labels.
    super("STRICT COMPARISON WITH $ " + argumentInfo.getArgumentName());
    myNegatedCheck = negatedCheck;
    myVariableName = argumentInfo.getArgumentName();
    myArgumentInfo = argumentInfo;
  }

  @Override
  public boolean is(PhpDfaBasedTypeState state) {
    // Besides the superclass match, any strict check naming the same variable (compared by
    // PhpLangUtil) with the same negation flag counts as the same state.
    return super.is(state) ||
           (state instanceof PhpStrictVariableCheckDfaBasedTypeState &&
            PhpLangUtil.equalsVariableNames(((PhpStrictVariableCheckDfaBasedTypeState) state).myVariableName, myVariableName)
            && ((PhpStrictVariableCheckDfaBasedTypeState) state).myNegatedCheck == myNegatedCheck);
  }

  @Override
  public boolean coveredBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean global,
                           MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    // Range checks are tried first, so a matching range state decides the result before any
    // delegation below.
    if (isCoveredByRangeCheck(this, state)) {
      return true;
    }
    // Only a non-negated strict check delegates to a non-negated plain variable check for the same
    // argument; skippedStates is not passed to that three-argument call.
    if (!myNegatedCheck && state instanceof PhpVariableCheckDfaBasedTypeState) {
      return (new PhpVariableCheckDfaBasedTypeState(myArgumentInfo, false)).coveredBy(project, state, global);
    }
    return super.coveredBy(project, state, global, skippedStates);
  }

  @Override
  public boolean excludedBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean global,
                            MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    if ((isExcludedByRangeCheck(this, state))) {
      return true;
    }
    // With opposite negation, the other state's negation is flipped and coverage is tested against
    // it; e.g. this non-negated and state negated gives a non-negated delegate, and being covered
    // by it means being excluded by state.
    if (state instanceof PhpStrictVariableCheckDfaBasedTypeState && myNegatedCheck != ((PhpStrictVariableCheckDfaBasedTypeState)state).myNegatedCheck) {
      PhpStrictVariableCheckDfaBasedTypeState delegate =
        new PhpStrictVariableCheckDfaBasedTypeState(((PhpStrictVariableCheckDfaBasedTypeState)state).myArgumentInfo, !((PhpStrictVariableCheckDfaBasedTypeState)state).myNegatedCheck);
      return coveredBy(project, delegate, global);
    }

    // Handles a non-negated strict check against a negated plain check by reusing the plain
    // check's own exclusion logic.
    if (!myNegatedCheck && state instanceof PhpVariableCheckDfaBasedTypeState && ((PhpVariableCheckDfaBasedTypeState)state).myNegatedCheck) {
      return (new PhpVariableCheckDfaBasedTypeState(myArgumentInfo, myNegatedCheck)).excludedBy(project, state, global);
    }
    return super.excludedBy(project, state, global, skippedStates);
  }

  @Override
  public Collection<PhpStateArgumentInfo> getInfo(boolean global) {
    // Returns a list holding this state's single argument info.
    return ContainerUtil.createMaybeSingletonList(myArgumentInfo);
  }


  /**
   * Returns true only for a non-negated state facing a range check on the same variable whose
   * operand is GREATER or LOWER; addition states never exclude.
   */
  public static boolean isExcludedByRangeCheck(PhpVariableBasedTypeState myState, @NotNull PhpDfaBasedTypeState state) {
    if (state instanceof PhpVariableCheckDfaBasedTypeState.PhpAdditionOnVariableState) {
      return false;
    }
    if (!myState.isNegated()) {
      if (state instanceof PhpRangeCheckDfaBasedTypeState.PhpVariableRangeCheckDfaBasedTypeState &&
          PhpLangUtil.equalsVariableNames(myState.getVariableName(),
                                          ((PhpRangeCheckDfaBasedTypeState.PhpVariableRangeCheckDfaBasedTypeState)state).myVariableName)
        ) {
        return ((PhpRangeCheckDfaBasedTypeState.PhpVariableRangeCheckDfaBasedTypeState)state).myOperand == PhpRangeCheckDfaBasedTypeState.Operand.GREATER ||
               ((PhpRangeCheckDfaBasedTypeState.PhpVariableRangeCheckDfaBasedTypeState)state).myOperand == PhpRangeCheckDfaBasedTypeState.Operand.LOWER;
      }
    }
    return false;
  }

  /**
   * Mirrors isExcludedByRangeCheck, but matches the GREATER_EQ and LOWER_EQ operands, so a
   * non-negated state counts as covered.
   */
  public static boolean isCoveredByRangeCheck(PhpVariableBasedTypeState myState, @NotNull PhpDfaBasedTypeState state) {
    if (state instanceof PhpVariableCheckDfaBasedTypeState.PhpAdditionOnVariableState) {
      return false;
    }
    if (!myState.isNegated()) {
      if (state instanceof PhpRangeCheckDfaBasedTypeState.PhpVariableRangeCheckDfaBasedTypeState &&
          PhpLangUtil.equalsVariableNames(myState.getVariableName(),
                                          ((PhpRangeCheckDfaBasedTypeState.PhpVariableRangeCheckDfaBasedTypeState)state).myVariableName)) {
        return ((PhpRangeCheckDfaBasedTypeState.PhpVariableRangeCheckDfaBasedTypeState)state).myOperand == PhpRangeCheckDfaBasedTypeState.Operand.GREATER_EQ ||
               ((PhpRangeCheckDfaBasedTypeState.PhpVariableRangeCheckDfaBasedTypeState)state).myOperand == PhpRangeCheckDfaBasedTypeState.Operand.LOWER_EQ;
      }
    }
    return false;
  }

  @Override
  @NotNull
  public String getVariableName() {
    return myVariableName;
  }

  @Override
  public boolean isNegated() {
    return myNegatedCheck;
  }
}
