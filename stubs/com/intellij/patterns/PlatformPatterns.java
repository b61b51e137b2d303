// Stand-in for the IDE platform's PlatformPatterns: starts patterns on PSI elements, element types and virtual files.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class PlatformPatterns extends StandardPatterns {
  public static @NotNull PsiElementPattern.Capture<PsiElement> psiElement() {
    return new PsiElementPattern.Capture<>(PsiElement.class);
  }

  public static <T extends PsiElement> @NotNull PsiElementPattern.Capture<T> psiElement(@NotNull Class<T> aClass) {
    return new PsiElementPattern.Capture<>(aClass);
  }

  public static @NotNull PsiElementPattern.Capture<PsiElement> psiElement(@NotNull IElementType type) {
    return psiElement().withElementType(type);
  }

  public static @NotNull PsiElementPattern.Capture<PsiFile> psiFile() {
    return new PsiElementPattern.Capture<>(PsiFile.class);
  }

  public static <T extends PsiFile> @NotNull PsiElementPattern.Capture<T> psiFile(@NotNull Class<T> fileClass) {
    return new PsiElementPattern.Capture<>(fileClass);
  }

  public static @NotNull ElementTypePattern elementType() {
    return new ElementTypePattern();
  }

  public static @NotNull VirtualFilePattern virtualFile() {
    return new VirtualFilePattern();
  }
}
