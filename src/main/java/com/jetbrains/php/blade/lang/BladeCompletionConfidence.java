/*
 * Forces the completion autopopup in a Blade file when the character just before the caret is '@',
 * and returns UNSURE in every other case so the decision is left to other confidences.
 */
package com.jetbrains.php.blade.lang;

import com.intellij.codeInsight.completion.CompletionConfidence;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThreeState;
import com.jetbrains.php.blade.psi.BladeFileImpl;

import org.jetbrains.annotations.NotNull;

public class BladeCompletionConfidence extends CompletionConfidence {
  @NotNull
  public ThreeState shouldSkipAutopopup(@NotNull PsiElement contextElement,
                                        @NotNull PsiFile psiFile,
                                        int offset) {
    // length is the index, within the context element's text, of the character before the caret;
    // an element starting at 10 with the caret at 11 gives 0, and a caret at the element start
    // gives -1.
    int length = offset - contextElement.getNode().getStartOffset() - 1;
    if (length < 0) {
      return ThreeState.UNSURE;
    }
    if (psiFile instanceof BladeFileImpl && contextElement.getText().charAt(length) == '@'){
      return ThreeState.NO;
    }

    return ThreeState.UNSURE;
  }
}
