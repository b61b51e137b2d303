// Stand-in for the IDE platform's PrefixMatcher: tells whether a name matches the typed prefix.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class PrefixMatcher {
  public static final PrefixMatcher ALWAYS_TRUE = new PlainPrefixMatcher("");

  protected final String myPrefix;

  protected PrefixMatcher(@NotNull String prefix) { myPrefix = prefix; }

  public @NotNull String getPrefix() { return myPrefix; }

  public abstract boolean prefixMatches(@NotNull String name);

  /** Whether any of the item's lookup strings matches. */
  public boolean prefixMatches(@NotNull LookupElement element) {
    for (String s : element.getAllLookupStrings()) {
      if (prefixMatches(s)) return true;
    }
    return false;
  }

  public boolean isStartMatch(@NotNull String name) {
    return name.regionMatches(true, 0, myPrefix, 0, myPrefix.length());
  }

  public boolean isStartMatch(@NotNull LookupElement element) {
    for (String s : element.getAllLookupStrings()) {
      if (isStartMatch(s)) return true;
    }
    return false;
  }

  /** How well the name matches: more for a longer matched start, most for an exact match; 0 when it does not match. */
  public int matchingDegree(String string) {
    // The platform's base PrefixMatcher returns 0 here for every name; this stub ranks by the
    // length of the matched start.
    if (!prefixMatches(string)) return 0;
    if (string.equals(myPrefix)) return Integer.MAX_VALUE;
    int common = 0;
    while (common < string.length() && common < myPrefix.length()
           && Character.toLowerCase(string.charAt(common)) == Character.toLowerCase(myPrefix.charAt(common))) {
      common++;
    }
    return 1 + common;
  }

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
