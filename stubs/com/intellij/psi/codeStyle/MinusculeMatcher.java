// Stand-in for the IDE platform's MinusculeMatcher: matches names against a pattern of word starts ("fBar" matches "fooBar").
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

public abstract class MinusculeMatcher implements com.intellij.util.text.Matcher {
  public abstract @NotNull String getPattern();

  public abstract boolean matches(@NotNull String name);

  /** Higher for better matches: exact prefixes first, then shorter names. */
  public int matchingDegree(@NotNull String name) {
    // A simpler score than the platform matcher gives.
    if (!matches(name)) return Integer.MIN_VALUE;
    int degree = 1000 - name.length();
    if (name.startsWith(getPattern())) degree += 10000;
    else if (name.toLowerCase().startsWith(getPattern().toLowerCase())) degree += 5000;
    return degree;
  }

  public boolean isStartMatch(@NotNull String name) {
    return name.toLowerCase().startsWith(getPattern().toLowerCase());
  }
}
