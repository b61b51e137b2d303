// Stand-in for the IDE platform's StdArrangementMatchRule: a match rule of the standard matcher.
package com.intellij.psi.codeStyle.arrangement.match;

import org.jetbrains.annotations.NotNull;

/**
 * No order type, unlike the platform's rule, which can sort matches by name.
 */
public class StdArrangementMatchRule {
  private final StdArrangementEntryMatcher myMatcher;

  public StdArrangementMatchRule(@NotNull StdArrangementEntryMatcher matcher) {
    myMatcher = matcher;
  }

  public @NotNull StdArrangementEntryMatcher getMatcher() { return myMatcher; }

  @Override
  public String toString() { return myMatcher.toString(); }
}
