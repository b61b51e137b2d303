// Stand-in for the IDE platform's CollectHighlightsUtil: the elements of a file within a text range.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class CollectHighlightsUtil {
  private CollectHighlightsUtil() { }

  /** Every element under the root that lies within the range or overlaps it, children before parents. */
  public static @NotNull List<PsiElement> getElementsInRange(@NotNull PsiElement root, int startOffset, int endOffset) {
    List<PsiElement> result = new ArrayList<>();
    collect(root, new TextRange(startOffset, endOffset), result);
    return result;
  }

  private static void collect(@NotNull PsiElement element, @NotNull TextRange range, @NotNull List<PsiElement> into) {
    TextRange elementRange = element.getTextRange();
    if (elementRange == null || !elementRange.intersects(range)) return;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      collect(child, range, into);
    }
    into.add(element);
  }

  /** The innermost element of the file that covers the whole range, or null. */
  public static @Nullable PsiElement findCommonParent(@NotNull PsiElement root, int startOffset, int endOffset) {
    PsiFile file = root.getContainingFile();
    if (file == null) return null;
    PsiElement start = file.findElementAt(startOffset);
    PsiElement end = file.findElementAt(Math.max(startOffset, endOffset - 1));
    if (start == null || end == null) return null;
    for (PsiElement parent = start; parent != null; parent = parent.getParent()) {
      if (parent.getTextRange().getEndOffset() >= end.getTextRange().getEndOffset()) return parent;
    }
    return null;
  }
}
