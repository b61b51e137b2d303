// Stand-in for the IDE platform's RangeMarker: a range of a document that follows the edits made around it.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public interface RangeMarker extends com.intellij.openapi.util.Segment {
  @NotNull Document getDocument();

  @Override
  int getStartOffset();

  @Override
  int getEndOffset();

  boolean isValid();

  void dispose();

  default @NotNull TextRange getTextRange() { return new TextRange(getStartOffset(), getEndOffset()); }

  /** Whether text inserted right at the end offset becomes part of the range. */
  default void setGreedyToRight(boolean greedy) { throw new UnsupportedOperationException("this marker keeps its edges"); }

  /** Whether text inserted right at the start offset becomes part of the range. */
  default void setGreedyToLeft(boolean greedy) { throw new UnsupportedOperationException("this marker keeps its edges"); }

  /**
   * Here the setters throw and these always give false; platform markers can be made greedy.
   */
  default boolean isGreedyToRight() { return false; }

  default boolean isGreedyToLeft() { return false; }
}
