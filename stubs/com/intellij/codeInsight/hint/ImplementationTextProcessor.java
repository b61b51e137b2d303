// Stand-in for the IDE platform's ImplementationTextProcessor: a language extension that adjusts the text shown in the quick definition view.
package com.intellij.codeInsight.hint;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ImplementationTextProcessor {
  @Nullable String process(@NotNull String text, @NotNull PsiElement element);
}
