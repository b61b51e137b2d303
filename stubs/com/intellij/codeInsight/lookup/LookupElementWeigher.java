// Stand-in for the IDE platform's LookupElementWeigher: gives each completion item a comparable weight; lower weights come first (higher when negated).
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LookupElementWeigher {
  private final String myId;
  private final boolean myNegated;
  private final boolean myPrefixDependent;

  protected LookupElementWeigher(@NotNull String id, boolean negated, boolean dependsOnPrefix) {
    myId = id;
    myNegated = negated;
    myPrefixDependent = dependsOnPrefix;
  }

  protected LookupElementWeigher(@NotNull String id) {
    this(id, false, false);
  }

  public @NotNull String getId() { return myId; }

  public boolean isNegated() { return myNegated; }

  public boolean isPrefixDependent() { return myPrefixDependent; }

  public @Nullable Comparable weigh(@NotNull LookupElement element, @NotNull WeighingContext context) {
    return weigh(element);
  }

  public @Nullable Comparable weigh(@NotNull LookupElement element) {
    throw new UnsupportedOperationException("weigh not implemented in " + getClass());
  }

  @Override
  public String toString() { return myId; }
}
