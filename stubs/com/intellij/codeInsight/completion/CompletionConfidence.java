// Stand-in for the IDE platform's CompletionConfidence: an extension that says whether the completion popup should open by itself at a place.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThreeState;
import org.jetbrains.annotations.NotNull;

public abstract class CompletionConfidence {
  /** YES skips the popup, NO forces it, UNSURE leaves it to the next confidence. */
  public @NotNull ThreeState shouldSkipAutopopup(@NotNull PsiElement contextElement, @NotNull PsiFile psiFile, int offset) {
    return ThreeState.UNSURE;
  }
}
