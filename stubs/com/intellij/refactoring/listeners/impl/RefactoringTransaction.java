// Stand-in for the IDE platform's RefactoringTransaction: gives the listener to tell about each element a refactoring changes.
package com.intellij.refactoring.listeners.impl;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface RefactoringTransaction {
  @NotNull RefactoringElementListener getElementListener(@NotNull PsiElement element);
}
