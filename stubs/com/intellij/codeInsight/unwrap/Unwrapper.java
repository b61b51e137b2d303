// Stand-in for the IDE platform's Unwrapper: removes a statement around code (if, loop, try) and keeps the code.
package com.intellij.codeInsight.unwrap;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface Unwrapper {
  boolean isApplicableTo(@NotNull PsiElement e);

  /** Collects into toExtract what unwrapping e keeps; returns the element that goes. */
  PsiElement collectAffectedElements(@NotNull PsiElement e, @NotNull List<PsiElement> toExtract);

  @NotNull String getDescription(@NotNull PsiElement e);

  /** Unwraps e and returns the elements kept, in their new place. */
  @NotNull List<PsiElement> unwrap(@NotNull Editor editor, @NotNull PsiElement element) throws IncorrectOperationException;
}
