// Stand-in for the IDE platform's ScopeHighlighter: marks an element's range in an editor while a choice is made, leaving parts of it unmarked.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.markup.HighlighterLayer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ScopeHighlighter {
  private final Editor myEditor;
  private final List<RangeHighlighter> myActiveHighlighters = new ArrayList<>();

  public ScopeHighlighter(@NotNull Editor editor) {
    myEditor = editor;
  }

  /** Highlights the scope's range; the ranges of the marked elements inside it are highlighted on their own. */
  public void highlight(@NotNull PsiElement wholeAffected, @NotNull List<? extends PsiElement> toExtract) {
    dropHighlight();
    TextAttributes attributes = myEditor.getColorsScheme().getAttributes(EditorColors.SEARCH_RESULT_ATTRIBUTES);
    TextRange whole = wholeAffected.getTextRange();
    int start = whole.getStartOffset();
    for (PsiElement element : toExtract) {
      TextRange range = element.getTextRange();
      if (range.getStartOffset() > start) add(start, range.getStartOffset(), attributes);
      add(range.getStartOffset(), range.getEndOffset(), attributes);
      start = Math.max(start, range.getEndOffset());
    }
    if (start < whole.getEndOffset()) add(start, whole.getEndOffset(), attributes);
  }

  private void add(int start, int end, TextAttributes attributes) {
    myActiveHighlighters.add(myEditor.getMarkupModel().addRangeHighlighter(start, end, HighlighterLayer.SELECTION - 1, attributes,
                                                                           HighlighterTargetArea.EXACT_RANGE));
  }

  public void dropHighlight() {
    for (RangeHighlighter highlighter : myActiveHighlighters) highlighter.dispose();
    myActiveHighlighters.clear();
  }
}
