// Stand-in for the IDE platform's LineRange: a range of lines (end exclusive) that a statement mover moves, with the PSI it spans.
package com.intellij.codeInsight.editorActions.moveUpDown;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class LineRange {
  public final int startLine;
  public final int endLine;
  public PsiElement firstElement;
  public PsiElement lastElement;

  public LineRange(int startLine, int endLine) {
    this.startLine = startLine;
    this.endLine = endLine;
  }

  /** The lines the element covers. */
  public LineRange(@NotNull PsiElement element) {
    this(element, element);
  }

  public LineRange(@NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    this(startElement, endElement, PsiDocumentManager.getInstance(startElement.getProject()).getDocument(startElement.getContainingFile()));
  }

  public LineRange(@NotNull PsiElement startElement, @NotNull PsiElement endElement, @NotNull Document document) {
    this(document.getLineNumber(startElement.getTextRange().getStartOffset()),
         document.getLineNumber(endElement.getTextRange().getEndOffset()) + 1);
    firstElement = startElement;
    lastElement = endElement;
  }

  public boolean contains(@NotNull LineRange range) {
    return startLine <= range.startLine && endLine >= range.endLine;
  }

  @Override
  public String toString() {
    return "lines " + startLine + ".." + endLine;
  }
}
