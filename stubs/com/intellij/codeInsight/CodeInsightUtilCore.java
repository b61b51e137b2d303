// Stand-in for the IDE platform's CodeInsightUtilCore: helpers for code that changes PSI.
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

public final class CodeInsightUtilCore {
  private CodeInsightUtilCore() { }

  /**
   * Runs the formatting left pending on the element's file and gives back the element as it stands afterwards. PSI changes here are
   * not postponed, so nothing is pending and the element stands as it is.
   */
  public static <T extends PsiElement> @Nullable T forcePsiPostprocessAndRestoreElement(@Nullable T element) {
    if (element == null || !element.isValid()) return null;
    return element;
  }

  public static <T extends PsiElement> @Nullable T findElementInRange(@Nullable PsiFile file, int startOffset, int endOffset,
                                                                       Class<T> klass) {
    if (file == null) return null;
    PsiElement element = file.findElementAt(startOffset);
    while (element != null && !(element instanceof PsiFile)) {
      if (klass.isInstance(element) && element.getTextRange().getStartOffset() == startOffset
          && element.getTextRange().getEndOffset() == endOffset) {
        return klass.cast(element);
      }
      if (element.getTextRange().getEndOffset() > endOffset) break;
      element = element.getParent();
    }
    return null;
  }
}
