/*
 * Combines several delegate type states into one whose coverage and exclusion tests succeed when
 * any single delegate succeeds, and whose text lists the delegates joined by " && ". The delegates
 * given to either constructor are passed to the parent class, and the checks below run over
 * myDelegates.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PhpCompositeTypeState extends PhpDfaDelegateBasedTypeState {

  public PhpCompositeTypeState(PhpDfaBasedTypeState... states) {
    this("Composite: ", states);
  }

  @Override
  public String toString() {
    // With delegates A and B, this returns the parent's text followed by "A && B".
    return super.toString() + StringUtil.join(myDelegates, delegate -> Objects.toString(delegate), " && ");
  }

  public PhpCompositeTypeState(@NotNull String prefix, PhpDfaBasedTypeState... states) {
    super(prefix, states);
  }

  @Override
  public boolean coveredBy(Project project,
                           @NotNull PhpDfaBasedTypeState state,
                           boolean global,
                           MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    // The check stops at is(state) or at the first delegate that reports coverage; with no
    // delegates only is(state) decides, because exists over an empty collection is false.
    return is(state) || ContainerUtil
      .exists(myDelegates, delegate -> delegate.coveredBy(project, state, global, skippedStates));
  }

  @Override
  public boolean excludedBy(Project project,
                            @NotNull PhpDfaBasedTypeState state,
                            boolean global,
                            MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {

    // The same any-delegate rule as coveredBy, but the composite's own check is
    // isRegisteredAsExcluded instead of is.
    return isRegisteredAsExcluded(state) || ContainerUtil.exists(myDelegates, delegate -> {
      return delegate.excludedBy(project, state, global, skippedStates);
    });
  }
}
