// Stand-in for the IDE platform's OffsetKey: names an offset kept in an offset map.
package com.intellij.codeInsight.completion;

import org.jetbrains.annotations.NotNull;

public final class OffsetKey {
  private final String myName;

  private OffsetKey(@NotNull String name) { myName = name; }

  public static @NotNull OffsetKey create(@NotNull String name) { return new OffsetKey(name); }

  @Override
  public String toString() { return myName; }
}
