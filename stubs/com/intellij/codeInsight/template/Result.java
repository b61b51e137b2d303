// Stand-in for the IDE platform's Result: the value of a live-template expression.
package com.intellij.codeInsight.template;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface Result {
  boolean equalsToText(String text, PsiElement context);

  @Override
  String toString();

  default void handleFocused(@NotNull PsiFile psiFile, @NotNull com.intellij.openapi.editor.Document document, int segmentStart, int segmentEnd) {
  }
}
