// Stand-in for the IDE platform's CompletionResult: an added completion item with the prefix matcher and sorter it was added under.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

public final class CompletionResult {
  private final LookupElement myElement;
  private final PrefixMatcher myMatcher;
  private final CompletionSorter mySorter;

  CompletionResult(@NotNull LookupElement element, @NotNull PrefixMatcher matcher, @NotNull CompletionSorter sorter) {
    myElement = element;
    myMatcher = matcher;
    mySorter = sorter;
  }

  public @NotNull LookupElement getLookupElement() { return myElement; }

  public @NotNull PrefixMatcher getPrefixMatcher() { return myMatcher; }

  public @NotNull CompletionSorter getSorter() { return mySorter; }

  @Override
  public String toString() { return myElement.toString(); }
}
