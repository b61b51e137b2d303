// Stand-in for the IDE platform's Annotator: reports problems and highlighting for each element of a file.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface Annotator {
  void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder);
}
