// Stand-in for the IDE platform's DependentSpacingRule: spacing values that apply when a range has (or lacks) line feeds.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

import java.util.EnumMap;
import java.util.Map;

public class DependentSpacingRule {
  public enum Anchor { MIN_LINE_FEEDS, MAX_LINE_FEEDS }

  public enum Trigger { HAS_LINE_FEEDS, DOES_NOT_HAVE_LINE_FEEDS }

  public static final DependentSpacingRule DEFAULT =
    new DependentSpacingRule(Trigger.HAS_LINE_FEEDS).registerData(Anchor.MIN_LINE_FEEDS, 1);

  private final Trigger myTrigger;
  private final Map<Anchor, Integer> myData = new EnumMap<>(Anchor.class);

  public DependentSpacingRule(@NotNull Trigger trigger) {
    myTrigger = trigger;
  }

  public @NotNull DependentSpacingRule registerData(@NotNull Anchor anchor, int data) {
    myData.put(anchor, data);
    return this;
  }

  public @NotNull Trigger getTrigger() { return myTrigger; }

  public boolean hasData(@NotNull Anchor anchor) { return myData.containsKey(anchor); }

  public int getData(@NotNull Anchor anchor) {
    Integer data = myData.get(anchor);
    if (data == null) throw new IllegalStateException("no data for " + anchor);
    return data;
  }

  /** Whether the rule applies, given whether the dependent range holds line feeds. */
  public boolean isTriggered(boolean rangeHasLineFeeds) {
    return myTrigger == Trigger.HAS_LINE_FEEDS ? rangeHasLineFeeds : !rangeHasLineFeeds;
  }
}
