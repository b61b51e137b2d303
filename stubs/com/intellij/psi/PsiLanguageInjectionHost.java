// Stand-in for the IDE platform's PsiLanguageInjectionHost: an element (a string literal) whose content can hold code of another language.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiLanguageInjectionHost extends PsiElement {
  boolean isValidHost();

  PsiLanguageInjectionHost updateText(@NotNull String text);

  @NotNull LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper();
}
