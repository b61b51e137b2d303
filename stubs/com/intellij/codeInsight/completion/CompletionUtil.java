// Stand-in for the IDE platform's CompletionUtil: maps elements of completion's copy of a file back to the original file.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompletionUtil {
  private CompletionUtil() { }

  /** The element at the same place in the original file when the element is in a copy; the element itself otherwise. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> @Nullable T getOriginalElement(@NotNull T element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return element;
    PsiFile original = file.getOriginalFile();
    if (original == file) return element;
    PsiElement leaf = original.findElementAt(element.getTextRange().getStartOffset());
    PsiElement match = PsiTreeUtil.getParentOfType(leaf, element.getClass(), false);
    return match != null && match.getTextRange().equals(element.getTextRange()) ? (T)match : null;
  }

  public static <T extends PsiElement> @NotNull T getOriginalOrSelf(@NotNull T element) {
    T original = getOriginalElement(element);
    return original != null ? original : element;
  }
}
