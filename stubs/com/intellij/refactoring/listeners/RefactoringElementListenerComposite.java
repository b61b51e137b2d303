// Stand-in for the IDE platform's RefactoringElementListenerComposite: hands each event to every listener added.
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class RefactoringElementListenerComposite implements RefactoringElementListener, UndoRefactoringElementListener {
  private final List<RefactoringElementListener> myListeners = new ArrayList<>();

  public void addListener(@NotNull RefactoringElementListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void elementMoved(@NotNull PsiElement newElement) {
    for (RefactoringElementListener listener : myListeners) listener.elementMoved(newElement);
  }

  @Override
  public void elementRenamed(@NotNull PsiElement newElement) {
    for (RefactoringElementListener listener : myListeners) listener.elementRenamed(newElement);
  }

  @Override
  public void undoElementMovedOrRenamed(@NotNull PsiElement newElement, @NotNull String oldQualifiedName) {
    for (RefactoringElementListener listener : myListeners) {
      if (listener instanceof UndoRefactoringElementListener) {
        ((UndoRefactoringElementListener)listener).undoElementMovedOrRenamed(newElement, oldQualifiedName);
      }
    }
  }
}
