// Stand-in for the IDE platform's ImplementationTextSelectioner: a language extension that says which text shows an element in the quick definition view.
package com.intellij.codeInsight.hint;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface ImplementationTextSelectioner {
  int getTextStartOffset(@NotNull PsiElement element);

  int getTextEndOffset(@NotNull PsiElement element);
}
