/*
 * Models a type state that holds when any one of several delegate states holds, with the delegates
 * joined as alternatives. Applying it merges the results of all delegates into one union type.
 * Coverage requires every delegate not yet visited to be covered. The skippedStates map, keyed by
 * this composite, lists delegates already computed in the current check, so recursion through them
 * is cut off.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PhpAmbiguousCompositeTypeState extends PhpCompositeTypeState {
  public PhpAmbiguousCompositeTypeState(PhpDfaBasedTypeState... delegates) {
    super("Ambiguous composite: ", delegates);
  }

  @Override
  public String toString() {
    return super.toString() + StringUtil.join(myDelegates, Objects::toString, " || ");
  }

  @Override
  public PhpType applyType(PhpType type) {
    // Starts from an empty PhpType and adds the result of each delegate, so with no delegates the
    // result is empty. With delegates giving int and string, the result is int|string.
    return Arrays.stream(myDelegates)
      .map(d -> d.applyType(type))
      .reduce(new PhpType(), (t, t1) -> t.add(t1));
  }

  @Override
  public boolean coveredBy(final Project project,
                           @NotNull final PhpDfaBasedTypeState state,
                           final boolean global,
                           MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    // ContainerUtil.all on an empty list is true, so if every delegate is skipped the composite
    // counts as covered.
    return is(state) || ContainerUtil.all(getDelegatesSkippingComputedStates(skippedStates), delegate -> delegate.coveredBy(project, state, global, skippedStates));
  }

  @NotNull
  private List<PhpDfaBasedTypeState> getDelegatesSkippingComputedStates(MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    return ContainerUtil.filter(myDelegates,
                                delegate -> {
                                  Collection<PhpDfaBasedTypeState> states = skippedStates.get(this);
                                  // An empty map means nothing has been visited yet, so every
                                  // delegate is kept.
                                  return skippedStates.isEmpty() || !states.contains(delegate);
                                });
  }

  @Override
  public boolean excludedBy(final Project project,
                            @NotNull final PhpDfaBasedTypeState state,
                            final boolean global,
                            MultiMap<PhpDfaBasedTypeState, PhpDfaBasedTypeState> skippedStates) {
    // The state counts as excluded if it is registered as excluded, if every delegate was already
    // visited, or if all delegates exclude it.
    return isRegisteredAsExcluded(state) ||
           getDelegatesSkippingComputedStates(skippedStates).isEmpty() ||
           ContainerUtil.and(myDelegates, delegate -> delegate.excludedBy(project, state, global, skippedStates));
  }
}
