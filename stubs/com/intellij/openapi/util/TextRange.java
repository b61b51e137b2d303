// Stand-in for the IDE platform's TextRange.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextRange implements Segment {
  public static final TextRange EMPTY_RANGE = new TextRange(0, 0);
  private final int myStartOffset;
  private final int myEndOffset;

  public TextRange(int startOffset, int endOffset) {
    if (startOffset > endOffset || startOffset < 0) throw new IllegalArgumentException("Invalid range: (" + startOffset + "," + endOffset + ")");
    myStartOffset = startOffset;
    myEndOffset = endOffset;
  }

  /** A range that is checked (start not after end, start not negative) only when asked. */
  protected TextRange(int startOffset, int endOffset, boolean checkForProperTextRange) {
    if (checkForProperTextRange && (startOffset > endOffset || startOffset < 0)) {
      throw new IllegalArgumentException("Invalid range: (" + startOffset + "," + endOffset + ")");
    }
    myStartOffset = startOffset;
    myEndOffset = endOffset;
  }

  public static @NotNull TextRange create(int startOffset, int endOffset) { return new TextRange(startOffset, endOffset); }
  public static @NotNull TextRange from(int offset, int length) { return new TextRange(offset, offset + length); }
  public static @NotNull TextRange allOf(@NotNull String s) { return new TextRange(0, s.length()); }

  @Override public final int getStartOffset() { return myStartOffset; }
  @Override public final int getEndOffset() { return myEndOffset; }
  public final int getLength() { return myEndOffset - myStartOffset; }
  public boolean isEmpty() { return myStartOffset >= myEndOffset; }
  public boolean contains(int offset) { return myStartOffset <= offset && offset < myEndOffset; }
  public boolean containsOffset(int offset) { return myStartOffset <= offset && offset <= myEndOffset; }
  public boolean contains(@NotNull TextRange range) { return myStartOffset <= range.myStartOffset && range.myEndOffset <= myEndOffset; }
  public boolean intersects(@NotNull TextRange range) { return Math.max(myStartOffset, range.myStartOffset) <= Math.min(myEndOffset, range.myEndOffset); }
  public @NotNull String substring(@NotNull String str) { return str.substring(myStartOffset, myEndOffset); }
  public @NotNull CharSequence subSequence(@NotNull CharSequence str) { return str.subSequence(myStartOffset, myEndOffset); }
  public @NotNull TextRange shiftRight(int delta) { return delta == 0 ? this : new TextRange(myStartOffset + delta, myEndOffset + delta); }
  public @NotNull TextRange shiftLeft(int delta) { return shiftRight(-delta); }
  public @NotNull TextRange grown(int lengthDelta) { return new TextRange(myStartOffset, myEndOffset + lengthDelta); }
  public @NotNull TextRange union(@NotNull TextRange range) { return new TextRange(Math.min(myStartOffset, range.myStartOffset), Math.max(myEndOffset, range.myEndOffset)); }
  public @NotNull String replace(@NotNull String original, @NotNull String replacement) {
    return original.substring(0, myStartOffset) + replacement + original.substring(myEndOffset);
  }

  @Override public boolean equals(Object o) {
    return o instanceof TextRange r && r.myStartOffset == myStartOffset && r.myEndOffset == myEndOffset;
  }
  @Override public int hashCode() { return myStartOffset + myEndOffset * 31; }
  @Override public String toString() { return "(" + myStartOffset + "," + myEndOffset + ")"; }

  /** True if the ranges share at least one character. */
  public boolean intersectsStrict(@NotNull TextRange range) { return Math.max(myStartOffset, range.myStartOffset) < Math.min(myEndOffset, range.myEndOffset); }

  public @Nullable TextRange intersection(@NotNull TextRange range) {
    int start = Math.max(myStartOffset, range.myStartOffset);
    int end = Math.min(myEndOffset, range.myEndOffset);
    return start <= end ? new TextRange(start, end) : null;
  }

  public boolean equalsToRange(int startOffset, int endOffset) { return myStartOffset == startOffset && myEndOffset == endOffset; }

  public @NotNull TextRange cutOut(@NotNull TextRange subRange) {
    return new TextRange(Math.min(myEndOffset, myStartOffset + subRange.getStartOffset()), Math.min(myEndOffset, myStartOffset + subRange.getEndOffset()));
  }

  public static @NotNull TextRange create(@NotNull Segment segment) { return new TextRange(segment.getStartOffset(), segment.getEndOffset()); }
}
