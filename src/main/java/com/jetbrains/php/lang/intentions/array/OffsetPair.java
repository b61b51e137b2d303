/*
 * Pairs a text position with an OffsetTriple. Sorting compares only that position, while as a
 * Segment the pair spans the triple's replaced opening range, from leftStartOffset to
 * rightStartOffset.
 */
package com.jetbrains.php.lang.intentions.array;

import com.intellij.openapi.util.Segment;

import org.jetbrains.annotations.NotNull;

public class OffsetPair implements Comparable<OffsetPair>, Segment {

  /**
   * The sort key only; the segment bounds come from the triple instead.
   */
  public final int offsetInText;

  public final OffsetTriple myOffsetTriple;

  public OffsetPair(int offsetInText, OffsetTriple offsetTriple) {
    this.offsetInText = offsetInText;
    this.myOffsetTriple = offsetTriple;
  }

  @Override
  public int compareTo(@NotNull OffsetPair o) {
    return Integer.compare(offsetInText, o.offsetInText);
  }

  @Override
  public int getStartOffset() {
    return myOffsetTriple.leftStartOffset;
  }

  @Override
  public int getEndOffset() {
    return myOffsetTriple.rightStartOffset;
  }
}
