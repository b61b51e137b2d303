// Stand-in for the IDE platform's SelfManagingCommenterUtil: finds, inserts and removes block comments by their prefix and suffix.
package com.intellij.codeInsight.generation;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelfManagingCommenterUtil {
  private SelfManagingCommenterUtil() {
  }

  /** The selection (white space at its ends skipped) when it is one block comment; null otherwise. */
  public static @Nullable TextRange getBlockCommentRange(int selectionStart, int selectionEnd, @NotNull Document document,
                                                         @NotNull String prefix, @NotNull String suffix) {
    CharSequence text = document.getCharsSequence();
    int start = selectionStart;
    int end = selectionEnd;
    while (start < end && Character.isWhitespace(text.charAt(start))) start++;
    while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
    if (end - start < prefix.length() + suffix.length()) return null;
    String selected = text.subSequence(start, end).toString();
    return selected.startsWith(prefix) && selected.endsWith(suffix) ? new TextRange(start, end) : null;
  }

  /** Removes the prefix at startOffset and the suffix ending at endOffset. */
  public static void uncommentBlockComment(int startOffset, int endOffset, @NotNull Document document, @NotNull String prefix,
                                           @NotNull String suffix) {
    CharSequence text = document.getCharsSequence();
    if (endOffset >= suffix.length() && text.subSequence(endOffset - suffix.length(), endOffset).toString().equals(suffix)) {
      document.deleteString(endOffset - suffix.length(), endOffset);
    }
    if (text.length() >= startOffset + prefix.length() && document.getCharsSequence().subSequence(startOffset, startOffset + prefix.length()).toString().equals(prefix)) {
      document.deleteString(startOffset, startOffset + prefix.length());
    }
  }

  /** Puts the prefix before and the suffix after the range; returns the commented range. */
  public static @NotNull TextRange insertBlockComment(int startOffset, int endOffset, @NotNull Document document, @NotNull String prefix,
                                                      @NotNull String suffix) {
    document.insertString(endOffset, suffix);
    document.insertString(startOffset, prefix);
    return new TextRange(startOffset, endOffset + prefix.length() + suffix.length());
  }
}
