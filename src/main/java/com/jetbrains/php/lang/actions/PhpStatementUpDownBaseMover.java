package com.jetbrains.php.lang.actions;

import com.intellij.codeInsight.editorActions.moveUpDown.LineMover;
import com.intellij.codeInsight.editorActions.moveUpDown.LineRange;
import com.intellij.codeInsight.editorActions.moveUpDown.StatementUpDownMover;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the PHP movers that move whole PSI elements rather than lines: it finds the elements on
 * the lines to move and lets the subclass decide the ranges.
 */
public abstract class PhpStatementUpDownBaseMover extends LineMover {
  @Override
  public boolean checkAvailable(@NotNull Editor editor, @NotNull PsiFile file, @NotNull StatementUpDownMover.MoveInfo info, boolean down) {
    // The line mover's own check runs first and sets info.toMove to the caret or selection lines,
    // which the element range below is built from.
    if (!(file instanceof PhpFile) || !super.checkAvailable(editor, file, info, down)) {
      return false;
    }
    Pair<PsiElement, PsiElement> range = getNonWhiteElementRange(editor, file, info.toMove);
    // Blank lines give no range, and the move is then left to other movers.
    return range != null && configureMoveRange(editor, file, info, range.first, range.second, down);
  }

  /**
   * Sets info.toMove and info.toMove2 for the elements from first to last; false leaves the move
   * to other movers.
   */
  protected abstract boolean configureMoveRange(@NotNull Editor editor,
                                                @NotNull PsiFile file,
                                                @NotNull StatementUpDownMover.MoveInfo info,
                                                @NotNull PsiElement firstElement,
                                                @NotNull PsiElement lastElement,
                                                boolean down);

  /**
   * The widest elements that start at the first and end at the last non-blank character of the
   * lines, each lying within those characters; null for blank lines.
   */
  public static @Nullable Pair<PsiElement, PsiElement> getNonWhiteElementRange(@NotNull Editor editor, @NotNull PsiFile file, @NotNull LineRange range) {
    Document document = editor.getDocument();
    // endLine is exclusive, so a range with endLine <= startLine holds no line at all.
    if (range.startLine >= document.getLineCount() || range.endLine <= range.startLine) return null;
    CharSequence text = document.getCharsSequence();
    int start = document.getLineStartOffset(range.startLine);
    int end = document.getLineEndOffset(Math.min(range.endLine, document.getLineCount()) - 1);
    while (start < end && Character.isWhitespace(text.charAt(start))) start++;
    while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
    // The lines hold only white space.
    if (start >= end) return null;
    PsiElement first = file.findElementAt(start);
    // end is exclusive, so the last non-blank character sits at end - 1.
    PsiElement last = file.findElementAt(end - 1);
    if (first == null || last == null) return null;
    // Climbs while the parent starts at the same character and stays within the lines, and stops
    // below the file so the file itself is never returned.
    while (first.getParent() != null && first.getParent() != file &&
           first.getParent().getTextRange().getStartOffset() == start && first.getParent().getTextRange().getEndOffset() <= end) {
      first = first.getParent();
    }
    // The same climb for the last element, while the parent ends at the same character and starts
    // within the lines.
    while (last.getParent() != null && last.getParent() != file &&
           last.getParent().getTextRange().getEndOffset() == end && last.getParent().getTextRange().getStartOffset() >= start) {
      last = last.getParent();
    }
    return Pair.create(first, last);
  }

  /**
   * The children of parent that hold first and last; when one of them holds the other, or no
   * parent is given, both ends are the parent itself.
   */
  protected static @NotNull Pair<PsiElement, PsiElement> getElementRange(@Nullable PsiElement parent, @NotNull PsiElement first, @NotNull PsiElement last) {
    // When one end holds the other there is no pair of distinct children, so the parent stands for
    // both ends; without a parent the elements come back unchanged.
    if (parent == null || PsiTreeUtil.isAncestor(first, last, false) || PsiTreeUtil.isAncestor(last, first, false)) {
      return Pair.create(parent == null ? first : parent, parent == null ? last : parent);
    }
    return Pair.create(childOf(parent, first), childOf(parent, last));
  }

  private static @NotNull PsiElement childOf(@NotNull PsiElement parent, @NotNull PsiElement element) {
    // Walks up to the direct child of parent; if parent is not an ancestor, this stops at the
    // root.
    while (element.getParent() != null && element.getParent() != parent) {
      element = element.getParent();
    }
    return element;
  }

  /**
   * The lines of the range widened to cover first (from its doc comment, if it has one) to last;
   * the doc comment becomes the range's first element.
   */
  protected static @NotNull LineRange expandLineRangeToPsi(@NotNull LineRange range, @NotNull Editor editor, @NotNull PsiFile file,
                                                          @NotNull PsiElement first, @NotNull PsiElement last) {
    PsiElement doc = getElementPhpDoc(first);
    PsiElement start = doc == null ? first : doc;
    LineRange psiRange = new LineRange(start, last, editor.getDocument());
    // The range only grows: it covers both the given lines and the lines of the elements.
    LineRange result = new LineRange(Math.min(range.startLine, psiRange.startLine), Math.max(range.endLine, psiRange.endLine));
    // The doc comment, when there is one, becomes the first element, so it moves together with the
    // declaration.
    result.firstElement = start;
    result.lastElement = last;
    return result;
  }

  /**
   * The doc comment right before the element (white space aside), or null.
   */
  protected static @Nullable PsiElement getElementPhpDoc(@NotNull PsiElement element) {
    PsiElement prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(element, true);
    return prev instanceof PhpDocComment ? prev : null;
  }
}
