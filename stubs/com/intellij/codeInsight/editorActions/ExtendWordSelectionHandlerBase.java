// Stand-in for the IDE platform's ExtendWordSelectionHandlerBase: an extend-selection step that offers the element's own range.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class ExtendWordSelectionHandlerBase {
  public abstract boolean canSelect(@NotNull PsiElement e);

  /** The ranges that selection may grow to at this element, smallest first. */
  public @Nullable List<TextRange> select(@NotNull PsiElement e, @NotNull CharSequence editorText, int cursorOffset, @NotNull Editor editor) {
    // The platform also offers the range grown to whole lines; this stub offers only the element's
    // own range.
    List<TextRange> ranges = new ArrayList<>();
    ranges.add(e.getTextRange());
    return ranges;
  }

  /** The range, and (when only blanks stand around it on its lines) the range grown to its whole lines with the line break. */
  public static @NotNull List<TextRange> expandToWholeLinesWithBlanks(@NotNull CharSequence text, @NotNull TextRange range) {
    List<TextRange> result = new ArrayList<>();
    result.add(range);
    int start = range.getStartOffset();
    while (start > 0 && (text.charAt(start - 1) == ' ' || text.charAt(start - 1) == '\t')) start--;
    if (start > 0 && text.charAt(start - 1) != '\n') return result;
    int end = range.getEndOffset();
    while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    if (end < text.length()) {
      if (text.charAt(end) != '\n') return result;
      end++;
    }
    TextRange lines = new TextRange(start, end);
    if (!lines.equals(range)) result.add(lines);
    return result;
  }
}
