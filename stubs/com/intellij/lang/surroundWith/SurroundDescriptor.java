// Stand-in for the IDE platform's SurroundDescriptor: a language extension that finds what to surround in a selection and offers the surrounders.
package com.intellij.lang.surroundWith;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface SurroundDescriptor {
  PsiElement @NotNull [] getElementsToSurround(PsiFile file, int startOffset, int endOffset);

  Surrounder @NotNull [] getSurrounders();

  boolean isExclusive();
}
