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
    List<TextRange> ranges = new ArrayList<>();
    ranges.add(e.getTextRange());
    return ranges;
  }
}
