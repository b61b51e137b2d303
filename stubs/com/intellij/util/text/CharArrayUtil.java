// Stand-in for the IDE platform's CharArrayUtil: scanning character sequences.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

public final class CharArrayUtil {
  private CharArrayUtil() {
  }

  /** The first offset from {@code offset} whose character is not one of {@code chars}. */
  public static int shiftForward(@NotNull CharSequence buffer, int offset, @NotNull String chars) {
    return shiftForward(buffer, offset, buffer.length(), chars);
  }

  public static int shiftForward(@NotNull CharSequence buffer, int offset, int maxOffset, @NotNull String chars) {
    while (offset < maxOffset && chars.indexOf(buffer.charAt(offset)) >= 0) offset++;
    return offset;
  }

  /** The last offset at or before {@code offset} whose character is not one of {@code chars} (-1 if none). */
  public static int shiftBackward(@NotNull CharSequence buffer, int offset, @NotNull String chars) {
    return shiftBackward(buffer, 0, offset, chars);
  }

  public static int shiftBackward(@NotNull CharSequence buffer, int minOffset, int maxOffset, @NotNull String chars) {
    if (maxOffset >= buffer.length()) return maxOffset;
    int offset = maxOffset;
    while (offset >= minOffset && chars.indexOf(buffer.charAt(offset)) >= 0) offset--;
    return offset;
  }

  /** The first offset from {@code offset} whose character is one of {@code chars} (the length if none). */
  public static int shiftForwardUntil(@NotNull CharSequence buffer, int offset, @NotNull String chars) {
    while (offset < buffer.length() && chars.indexOf(buffer.charAt(offset)) < 0) offset++;
    return offset;
  }

  /** The last offset at or before {@code offset} whose character is one of {@code chars} (-1 if none). */
  public static int shiftBackwardUntil(@NotNull CharSequence buffer, int offset, @NotNull String chars) {
    if (offset >= buffer.length()) return offset;
    while (offset >= 0 && chars.indexOf(buffer.charAt(offset)) < 0) offset--;
    return offset;
  }

  public static boolean regionMatches(@NotNull CharSequence buffer, int offset, @NotNull CharSequence s) {
    if (offset < 0 || offset + s.length() > buffer.length()) return false;
    for (int i = 0; i < s.length(); i++) {
      if (buffer.charAt(offset + i) != s.charAt(i)) return false;
    }
    return true;
  }

  /** Whether the text at the offset (and before bufferEnd) starts with s. */
  public static boolean regionMatches(@NotNull CharSequence buffer, int offset, int bufferEnd, @NotNull CharSequence s) {
    if (offset < 0 || offset + s.length() > bufferEnd) return false;
    for (int i = 0; i < s.length(); i++) {
      if (buffer.charAt(offset + i) != s.charAt(i)) return false;
    }
    return true;
  }

  public static boolean regionMatches(char @NotNull [] buffer, int offset, int bufferEnd, @NotNull CharSequence s) {
    if (offset < 0 || offset + s.length() > bufferEnd) return false;
    for (int i = 0; i < s.length(); i++) {
      if (buffer[offset + i] != s.charAt(i)) return false;
    }
    return true;
  }

  public static int indexOf(@NotNull CharSequence buffer, @NotNull CharSequence pattern, int fromIndex) {
    return buffer.toString().indexOf(pattern.toString(), fromIndex);
  }

  public static boolean containsOnlyWhiteSpaces(@NotNull CharSequence chars) {
    for (int i = 0; i < chars.length(); i++) {
      if (!Character.isWhitespace(chars.charAt(i))) return false;
    }
    return true;
  }

  public static boolean isEmptyOrSpaces(@NotNull CharSequence buffer, int start, int end) {
    for (int i = start; i < end; i++) {
      char c = buffer.charAt(i);
      if (c != ' ' && c != '\t' && c != '\n' && c != '\r') return false;
    }
    return true;
  }

  public static char @NotNull [] fromSequence(@NotNull CharSequence seq) { return seq.toString().toCharArray(); }

  public static boolean containLineBreaks(@org.jetbrains.annotations.Nullable CharSequence seq) {
    if (seq == null) return false;
    for (int i = 0; i < seq.length(); i++) {
      char c = seq.charAt(i);
      if (c == '\n' || c == '\r') return true;
    }
    return false;
  }

  /** The first index at or after fromIndex where the pattern starts and ends before toIndex, else -1. */
  public static int indexOf(@NotNull CharSequence buffer, @NotNull CharSequence pattern, int fromIndex, int toIndex) {
    int limit = Math.min(toIndex, buffer.length()) - pattern.length();
    for (int i = Math.max(0, fromIndex); i <= limit; i++) {
      if (regionMatches(buffer, i, pattern)) return i;
    }
    return -1;
  }
}
