// Stand-in for the IDE platform's ScopeHighlighter: marks ranges of an editor (what a choice would affect) until dropped.
package com.intellij.codeInsight.unwrap;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScopeHighlighter {
  private final Editor myEditor;
  private final List<TextRange> myRanges = new ArrayList<>();

  public ScopeHighlighter(@NotNull Editor editor) {
    myEditor = editor;
  }

  public @NotNull Editor getEditor() { return myEditor; }

  /**
   * This stub only records the ranges; the platform's class draws highlighters in the editor.
   */
  public void highlight(@NotNull TextRange range, @NotNull List<? extends TextRange> toExtract) {
    dropHighlight();
    myRanges.add(range);
    myRanges.addAll(toExtract);
  }

  /** Marks the element's range with the ranges of the elements inside it. */
  public void highlight(@NotNull com.intellij.psi.PsiElement wholeAffected, @NotNull List<? extends com.intellij.psi.PsiElement> toExtract) {
    List<TextRange> ranges = new ArrayList<>();
    for (com.intellij.psi.PsiElement element : toExtract) ranges.add(element.getTextRange());
    highlight(wholeAffected.getTextRange(), ranges);
  }

  public void dropHighlight() {
    myRanges.clear();
  }

  /** The ranges marked now. */
  public @NotNull List<TextRange> getHighlightedRanges() {
    return Collections.unmodifiableList(myRanges);
  }
}
