// Stand-in for the IDE platform's NonCodeUsageInfo: a text occurrence (comment, string, plain text) with the text that replaces it.
package com.intellij.refactoring.util;

import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NonCodeUsageInfo extends UsageInfo {
  public final String newText;
  private final PsiElement myReferencedElement;

  private NonCodeUsageInfo(@NotNull PsiElement element, int startOffset, int endOffset, PsiElement referencedElement, String newText) {
    super(element, startOffset, endOffset, true);
    myReferencedElement = referencedElement;
    this.newText = newText;
  }

  /** A usage at [startOffset, endOffset) of the file (or element) given. */
  public static @NotNull NonCodeUsageInfo create(@NotNull PsiElement element, int startOffset, int endOffset,
                                                 @Nullable PsiElement referencedElement, @Nullable String newText) {
    return new NonCodeUsageInfo(element, startOffset, endOffset, referencedElement, newText);
  }

  public @Nullable PsiElement getReferencedElement() {
    return myReferencedElement;
  }

  public @NotNull NonCodeUsageInfo replaceElement(@NotNull PsiElement newElement) {
    return new NonCodeUsageInfo(newElement, getRangeInElement().getStartOffset(), getRangeInElement().getEndOffset(),
                                myReferencedElement, newText);
  }
}
