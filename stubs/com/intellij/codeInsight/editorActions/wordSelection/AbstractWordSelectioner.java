// Stand-in for the IDE platform's AbstractWordSelectioner: an extend-selection step that first offers the word at the caret.
package com.intellij.codeInsight.editorActions.wordSelection;

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWordSelectioner extends ExtendWordSelectionHandlerBase {
  /** The identifier around the cursor (within the element), then the element itself. */
  @Override
  public @Nullable List<TextRange> select(@NotNull PsiElement e, @NotNull CharSequence editorText, int cursorOffset, @NotNull Editor editor) {
    List<TextRange> ranges = new ArrayList<>();
    TextRange elementRange = e.getTextRange();
    int start = cursorOffset;
    while (start > elementRange.getStartOffset() && Character.isJavaIdentifierPart(editorText.charAt(start - 1))) start--;
    int end = cursorOffset;
    while (end < elementRange.getEndOffset() && Character.isJavaIdentifierPart(editorText.charAt(end))) end++;
    if (start < end) ranges.add(new TextRange(start, end));
    List<TextRange> own = super.select(e, editorText, cursorOffset, editor);
    if (own != null) {
      for (TextRange range : own) {
        if (!ranges.contains(range)) ranges.add(range);
      }
    }
    return ranges;
  }
}
