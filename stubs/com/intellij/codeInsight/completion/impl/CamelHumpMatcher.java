// Stand-in for the IDE platform's CamelHumpMatcher: a name matches when the prefix's parts start its words ("gAC" matches "getAllClasses"), ignoring case at the start.
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.completion.PrefixMatcher;
import org.jetbrains.annotations.NotNull;

public class CamelHumpMatcher extends PrefixMatcher {
  private final boolean myCaseSensitive;

  public CamelHumpMatcher(@NotNull String prefix) {
    this(prefix, false);
  }

  public CamelHumpMatcher(@NotNull String prefix, boolean caseSensitive) {
    super(prefix);
    myCaseSensitive = caseSensitive;
  }

  @Override
  public boolean prefixMatches(@NotNull String name) {
    if (myPrefix.isEmpty()) return true;
    if (name.regionMatches(!myCaseSensitive, 0, myPrefix, 0, myPrefix.length())) return true;
    return matchesHumps(name, 0, 0);
  }

  /** Each prefix character matches the next name character, or, when it is upper case or follows a separator, the start of a later word. */
  private boolean matchesHumps(String name, int p, int n) {
    if (p == myPrefix.length()) return true;
    if (n >= name.length()) return false;
    char pc = myPrefix.charAt(p);
    if (charsMatch(pc, name.charAt(n), p == 0 || !myCaseSensitive) && matchesHumps(name, p + 1, n + 1)) return true;
    if (p == 0) return false;
    for (int i = n + 1; i < name.length(); i++) {
      if (isWordStart(name, i) && charsMatch(pc, name.charAt(i), true) && matchesHumps(name, p + 1, i + 1)) return true;
    }
    return false;
  }

  private static boolean isWordStart(String name, int i) {
    char c = name.charAt(i);
    char prev = name.charAt(i - 1);
    return Character.isUpperCase(c) && !Character.isUpperCase(prev) || !Character.isLetterOrDigit(prev) && Character.isLetterOrDigit(c);
  }

  private static boolean charsMatch(char p, char n, boolean ignoreCase) {
    return ignoreCase ? Character.toLowerCase(p) == Character.toLowerCase(n) : p == n;
  }

  @Override
  public @NotNull PrefixMatcher cloneWithPrefix(@NotNull String prefix) {
    return new CamelHumpMatcher(prefix, myCaseSensitive);
  }

  @Override
  public String toString() {
    return myPrefix;
  }
}
