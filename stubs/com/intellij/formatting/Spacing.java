// Stand-in for the IDE platform's formatting Spacing: the spaces and line feeds the formatter keeps between two blocks.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Spacing {
  private static final Spacing READ_ONLY = new Spacing(0, Integer.MAX_VALUE, 0, true, Integer.MAX_VALUE, null, null, true);

  private final int myMinSpaces;
  private final int myMaxSpaces;
  private final int myMinLineFeeds;
  private final boolean myKeepLineBreaks;
  private final int myKeepBlankLines;
  private final TextRange myDependency;
  private final DependentSpacingRule myRule;
  private final boolean myReadOnly;

  protected Spacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines,
                    @Nullable TextRange dependency, @Nullable DependentSpacingRule rule, boolean readOnly) {
    myMinSpaces = minSpaces;
    myMaxSpaces = Math.max(minSpaces, maxSpaces);
    myMinLineFeeds = minLineFeeds;
    myKeepLineBreaks = keepLineBreaks;
    myKeepBlankLines = keepBlankLines;
    myDependency = dependency;
    myRule = rule;
    myReadOnly = readOnly;
  }

  public static @NotNull Spacing createSpacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
    return new Spacing(minSpaces, maxSpaces, minLineFeeds, keepLineBreaks, keepBlankLines, null, null, false);
  }

  /** Line feeds (at least one) only when the dependency range spans more than one line. */
  public static @NotNull Spacing createDependentLFSpacing(int minSpaces, int maxSpaces, @NotNull TextRange dependencyRange,
                                                          boolean keepLineBreaks, int keepBlankLines) {
    return createDependentLFSpacing(minSpaces, maxSpaces, dependencyRange, keepLineBreaks, keepBlankLines, DependentSpacingRule.DEFAULT);
  }

  public static @NotNull Spacing createDependentLFSpacing(int minSpaces, int maxSpaces, @NotNull TextRange dependencyRange,
                                                          boolean keepLineBreaks, int keepBlankLines, @NotNull DependentSpacingRule rule) {
    return new Spacing(minSpaces, maxSpaces, 0, keepLineBreaks, keepBlankLines, dependencyRange, rule, false);
  }

  /** The white space stays as it is. */
  public static @NotNull Spacing getReadOnlySpacing() { return READ_ONLY; }

  public static @NotNull Spacing createSafeSpacing(boolean shouldKeepLineBreaks, int keepBlankLines) {
    return new Spacing(0, Integer.MAX_VALUE, 0, shouldKeepLineBreaks, keepBlankLines, null, null, false);
  }

  public int getMinSpaces() { return myMinSpaces; }

  public int getMaxSpaces() { return myMaxSpaces; }

  public int getMinLineFeeds() { return myMinLineFeeds; }

  public boolean shouldKeepLineFeeds() { return myKeepLineBreaks; }

  public int getKeepBlankLines() { return myKeepBlankLines; }

  public boolean isReadOnly() { return myReadOnly; }

  public @Nullable TextRange getDependency() { return myDependency; }

  public @Nullable DependentSpacingRule getDependentRule() { return myRule; }

  /** The least line feeds, given the text the dependency range is measured in. */
  public int getMinLineFeeds(@NotNull CharSequence text) {
    if (myDependency == null || myRule == null) return myMinLineFeeds;
    int end = Math.min(myDependency.getEndOffset(), text.length());
    boolean hasLineFeeds = false;
    for (int i = Math.max(0, myDependency.getStartOffset()); i < end; i++) {
      if (text.charAt(i) == '\n') {
        hasLineFeeds = true;
        break;
      }
    }
    if (myRule.isTriggered(hasLineFeeds) && myRule.hasData(DependentSpacingRule.Anchor.MIN_LINE_FEEDS)) {
      return Math.max(myMinLineFeeds, myRule.getData(DependentSpacingRule.Anchor.MIN_LINE_FEEDS));
    }
    return myMinLineFeeds;
  }
}
