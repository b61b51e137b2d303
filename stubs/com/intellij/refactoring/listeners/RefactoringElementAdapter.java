// Stand-in for the IDE platform's RefactoringElementAdapter: moves and renames both go to one method.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class RefactoringElementAdapter implements RefactoringElementListener, UndoRefactoringElementListener {
  @Override
  public final void elementMoved(@NotNull PsiElement newElement) {
    elementRenamedOrMoved(newElement);
  }

  @Override
  public final void elementRenamed(@NotNull PsiElement newElement) {
    elementRenamedOrMoved(newElement);
  }

  protected abstract void elementRenamedOrMoved(@NotNull PsiElement newElement);
}
