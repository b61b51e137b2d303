// Stand-in for the IDE platform's PsiReference: a reference from one element to what it names.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  @NotNull PsiElement getElement();
  @NotNull TextRange getRangeInElement();
  @Nullable PsiElement resolve();
  @NotNull String getCanonicalText();
  PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException;
  PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException;
  boolean isReferenceTo(@NotNull PsiElement element);
  default Object @NotNull [] getVariants() { return new Object[0]; }
  boolean isSoft();

  /** The reference's range in the file. */
  default @NotNull TextRange getAbsoluteRange() { return getRangeInElement().shiftRight(getElement().getTextRange().getStartOffset()); }
}
