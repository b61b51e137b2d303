// Stand-in for the IDE platform's PlatformPatterns: starts patterns on PSI elements.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class PlatformPatterns {
  public static @NotNull PsiElementPattern<PsiElement> psiElement() {
    return new PsiElementPattern<>(PsiElement.class, e -> true);
  }

  public static <T extends PsiElement> @NotNull PsiElementPattern<T> psiElement(@NotNull Class<T> aClass) {
    return new PsiElementPattern<>(aClass, e -> true);
  }
}
