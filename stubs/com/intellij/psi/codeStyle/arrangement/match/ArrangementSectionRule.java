// Stand-in for the IDE platform's ArrangementSectionRule: match rules of one section, with its start and end comments if any.
package com.intellij.psi.codeStyle.arrangement.match;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.List;

public final class ArrangementSectionRule {
  private final @Nullable String myStartComment;
  private final @Nullable String myEndComment;
  private final List<StdArrangementMatchRule> myMatchRules;

  private ArrangementSectionRule(@Nullable String startComment, @Nullable String endComment, @NotNull List<StdArrangementMatchRule> rules) {
    myStartComment = startComment;
    myEndComment = endComment;
    myMatchRules = rules;
  }

  /** A section without start and end comments. */
  public static @NotNull ArrangementSectionRule create(StdArrangementMatchRule @NotNull ... rules) {
    return new ArrangementSectionRule(null, null, Arrays.asList(rules));
  }

  public @Nullable String getStartComment() { return myStartComment; }

  public @Nullable String getEndComment() { return myEndComment; }

  public @NotNull List<StdArrangementMatchRule> getMatchRules() { return myMatchRules; }
}
