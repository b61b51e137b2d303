// Stand-in for the IDE platform's DefaultLineWrapPositionStrategy: wraps after the last white space or punctuation before the preferred offset.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultLineWrapPositionStrategy implements LineWrapPositionStrategy {
  /**
   * Breaks only at blanks or after these here; the platform's strategy weighs more symbols.
   */
  private static final String WRAP_AFTER = ",;)]}";

  @Override
  public int calculateWrapPosition(@NotNull Document document, @Nullable Project project, int startOffset, int endOffset,
                                   int maxPreferredOffset, boolean allowToBeyondMaxPreferredOffset, boolean isSoftWrap) {
    if (endOffset <= startOffset) return -1;
    CharSequence text = document.getCharsSequence();
    int limit = Math.min(maxPreferredOffset, endOffset - 1);
    for (int i = limit; i > startOffset; i--) {
      char c = text.charAt(i);
      if (c == ' ' || c == '\t') return i;
      if (WRAP_AFTER.indexOf(text.charAt(i - 1)) >= 0) return i;
    }
    if (!allowToBeyondMaxPreferredOffset) return -1;
    for (int i = Math.max(limit + 1, startOffset + 1); i < endOffset; i++) {
      char c = text.charAt(i);
      if (c == ' ' || c == '\t' || WRAP_AFTER.indexOf(text.charAt(i - 1)) >= 0) return i;
    }
    return -1;
  }
}
