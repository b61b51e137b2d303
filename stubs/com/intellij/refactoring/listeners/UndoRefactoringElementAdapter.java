// Stand-in for the IDE platform's UndoRefactoringElementAdapter: moves, renames and their undoing all go to one method.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class UndoRefactoringElementAdapter implements RefactoringElementListener, UndoRefactoringElementListener {
  @Override
  public final void elementMoved(@NotNull PsiElement newElement) {
    refactored(newElement, null);
  }

  @Override
  public final void elementRenamed(@NotNull PsiElement newElement) {
    refactored(newElement, null);
  }

  @Override
  public final void undoElementMovedOrRenamed(@NotNull PsiElement newElement, @NotNull String oldQualifiedName) {
    refactored(newElement, oldQualifiedName);
  }

  protected abstract void refactored(@NotNull PsiElement element, @org.jetbrains.annotations.Nullable String oldQualifiedName);
}
