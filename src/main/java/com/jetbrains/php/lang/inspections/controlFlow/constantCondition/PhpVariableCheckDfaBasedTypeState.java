package com.jetbrains.php.lang.inspections.controlFlow.constantCondition;

import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.lang.PhpLangUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * The fact that a variable was checked for truth ("if ($a)"), or for falsity when negated ("if (!$a)"). A check
 * covers the same check on the same variable and is excluded by the opposite one; an inclusive range check on
 * the variable ("$a >= 1") covers a plain check as the strict check does.
 */
public class PhpVariableCheckDfaBasedTypeState extends PhpDfaBasedTypeState implements PhpVariableBasedTypeState {
  @NotNull public final PhpStateArgumentInfo myArgumentInfo;

  public final String myVariableName;
  public final boolean myNegatedCheck;

  public PhpVariableCheckDfaBasedTypeState(@NotNull PhpStateArgumentInfo argumentInfo, boolean negatedCheck) {
    // The prefix records the negation, so a check and the negated check on the same variable get
    // different names.
    super((negatedCheck ? "NOT CHECK $ " : "CHECK $ ") + argumentInfo.getArgumentName());
    myNegatedCheck = negatedCheck;
    myVariableName = argumentInfo.getArgumentName();
    myArgumentInfo = argumentInfo;
  }

  @Override
  public boolean is(PhpDfaBasedTypeState state) {
    // Additions are kept out on purpose: "$a++" says nothing about whether $a is true, so it must
    // never count as the same check.
    return super.is(state) ||
           (state instanceof PhpVariableCheckDfaBasedTypeState && !(state instanceof PhpAdditionOnVariableState) &&
            PhpLangUtil.equalsVariableNames(((PhpVariableCheckDfaBasedTypeState)state).myVariableName, myVariableName) &&
            ((PhpVariableCheckDfaBasedTypeState)state).myNegatedCheck == myNegatedCheck);
  }

  @Override
  public boolean coveredBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean global,
                           MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    // Relations with range checks are decided before the plain-check rules below.
    if (PhpStrictVariableCheckDfaBasedTypeState.isCoveredByRangeCheck(this, state)) {
      return true;
    }
    // a strict check on the variable ("$a === true") implies the plain check
    if (!myNegatedCheck && state instanceof PhpStrictVariableCheckDfaBasedTypeState &&
        !((PhpStrictVariableCheckDfaBasedTypeState)state).myNegatedCheck &&
        PhpLangUtil.equalsVariableNames(((PhpStrictVariableCheckDfaBasedTypeState)state).myVariableName, myVariableName)) {
      return true;
    }
    return super.coveredBy(project, state, global, skippedStates);
  }

  @Override
  public boolean excludedBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean global,
                            MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    if (PhpStrictVariableCheckDfaBasedTypeState.isExcludedByRangeCheck(this, state)) {
      return true;
    }
    // "if ($a)" and "if (!$a)" on the same variable cannot both hold
    if (state instanceof PhpVariableCheckDfaBasedTypeState &&
        !(state instanceof PhpAdditionOnVariableState) &&
        ((PhpVariableCheckDfaBasedTypeState)state).myNegatedCheck != myNegatedCheck &&
        PhpLangUtil.equalsVariableNames(((PhpVariableCheckDfaBasedTypeState)state).myVariableName, myVariableName)) {
      return true;
    }
    return super.excludedBy(project, state, global, skippedStates);
  }

  @Override
  public Collection<PhpStateArgumentInfo> getInfo(boolean global) {
    // A single-element list with the checked variable's info, whose changes make this check stale.
    return ContainerUtil.createMaybeSingletonList(myArgumentInfo);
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

  /**
   * The fact that a number was added to the variable ("$a += 1", "$a++"): it changes the variable's value without
   * saying whether it is true, so it neither covers nor excludes a check on the variable.
   */
  public static class PhpAdditionOnVariableState extends PhpVariableCheckDfaBasedTypeState {
    public PhpAdditionOnVariableState(@NotNull PhpStateArgumentInfo argumentInfo) {
      // The name built here matches the one of a plain check on the same variable ("CHECK $ a"),
      // so the overrides below are what keep an addition apart from a check.
      super(argumentInfo, false);
    }

    @Override
    public boolean is(PhpDfaBasedTypeState state) {
      return state instanceof PhpAdditionOnVariableState &&
             PhpLangUtil.equalsVariableNames(((PhpAdditionOnVariableState)state).myVariableName, myVariableName);
    }

    @Override
    public boolean coveredBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean global,
                             MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      // An addition is covered only by another addition on the same variable.
      return is(state);
    }

    @Override
    public boolean excludedBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean global,
                              MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
      // An addition states nothing about truth, so nothing can contradict it.
      return false;
    }
  }
}
