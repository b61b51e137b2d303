// Stand-in for the IDE platform's MatchContext: the state of one structural match (the matcher comparing pattern and code).
package com.intellij.structuralsearch.impl.matcher;

import org.jetbrains.annotations.NotNull;

public class MatchContext {
  private final GlobalMatchingVisitor myMatcher;

  public MatchContext() {
    this(new GlobalMatchingVisitor());
  }

  public MatchContext(@NotNull GlobalMatchingVisitor matcher) {
    myMatcher = matcher;
  }

  public @NotNull GlobalMatchingVisitor getMatcher() {
    return myMatcher;
  }
}
