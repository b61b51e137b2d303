// Stand-in for the IDE platform's formatting Alignment: blocks sharing one alignment start at the same column.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Alignment {
  public enum Anchor { LEFT, RIGHT }

  private final boolean myAllowBackwardShift;
  private final Anchor myAnchor;
  private final Alignment myParent;
  private int myColumn = -1;

  protected Alignment(boolean allowBackwardShift, @NotNull Anchor anchor, @Nullable Alignment parent) {
    myAllowBackwardShift = allowBackwardShift;
    myAnchor = anchor;
    myParent = parent;
  }

  public static @NotNull Alignment createAlignment() { return new Alignment(false, Anchor.LEFT, null); }

  public static @NotNull Alignment createAlignment(boolean allowBackwardShift) { return new Alignment(allowBackwardShift, Anchor.LEFT, null); }

  public static @NotNull Alignment createAlignment(boolean allowBackwardShift, @NotNull Anchor anchor) {
    return new Alignment(allowBackwardShift, anchor, null);
  }

  public static @NotNull Alignment createChildAlignment(@NotNull Alignment base) { return new Alignment(false, Anchor.LEFT, base); }

  public boolean isAllowBackwardShift() { return myAllowBackwardShift; }

  public @NotNull Anchor getAnchor() { return myAnchor; }

  public @Nullable Alignment getParentAlignment() { return myParent; }

  /** The column of the first block laid out with this alignment, or -1 before any. */
  public int getColumn() { return myColumn >= 0 || myParent == null ? myColumn : myParent.getColumn(); }

  public void setColumn(int column) {
    if (myColumn < 0) myColumn = column;
  }
}
