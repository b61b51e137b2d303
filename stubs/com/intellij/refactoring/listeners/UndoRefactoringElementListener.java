// Stand-in for the IDE platform's UndoRefactoringElementListener: also told when a move or rename is undone.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface UndoRefactoringElementListener {
  void undoElementMovedOrRenamed(@NotNull PsiElement newElement, @NotNull String oldQualifiedName);
}
