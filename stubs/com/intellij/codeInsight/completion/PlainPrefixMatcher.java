// Stand-in for the IDE platform's PlainPrefixMatcher: a name matches when it starts with the prefix, ignoring case.
package com.intellij.codeInsight.completion;

import org.jetbrains.annotations.NotNull;

public class PlainPrefixMatcher extends PrefixMatcher {
  private final boolean myPrefixMatchesOnly;

  public PlainPrefixMatcher(@NotNull String prefix) {
    this(prefix, true);
  }

  /** With prefixMatchesOnly false a name also matches when it contains the prefix anywhere. */
  public PlainPrefixMatcher(@NotNull String prefix, boolean prefixMatchesOnly) {
    super(prefix);
    myPrefixMatchesOnly = prefixMatchesOnly;
  }

  @Override
  public boolean prefixMatches(@NotNull String name) {
    if (isStartMatch(name)) return true;
    return !myPrefixMatchesOnly && name.toLowerCase().contains(myPrefix.toLowerCase());
  }

  @Override
  public @NotNull PrefixMatcher cloneWithPrefix(@NotNull String prefix) {
    return new PlainPrefixMatcher(prefix, myPrefixMatchesOnly);
  }
}
