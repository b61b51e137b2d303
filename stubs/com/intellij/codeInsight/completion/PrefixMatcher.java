// Stand-in for the IDE platform's PrefixMatcher: tells whether a name matches the typed prefix.
package com.intellij.codeInsight.completion;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class PrefixMatcher {
  protected final String myPrefix;

  protected PrefixMatcher(@NotNull String prefix) { myPrefix = prefix; }

  public @NotNull String getPrefix() { return myPrefix; }

  public abstract boolean prefixMatches(@NotNull String name);

  public abstract @NotNull PrefixMatcher cloneWithPrefix(@NotNull String prefix);

  /** The matching names, in sorted order. */
  public @NotNull List<String> sortMatching(@NotNull Collection<String> names) {
    List<String> result = new ArrayList<>();
    for (String name : names) {
      if (prefixMatches(name)) result.add(name);
    }
    result.sort(String.CASE_INSENSITIVE_ORDER);
    return result;
  }
}
