// Stand-in for the IDE platform's RefactoringElementListenerProvider: a listener for elements refactorings move or rename
// (refactoring.elementListenerProvider extensions).
package com.intellij.refactoring.listeners;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface RefactoringElementListenerProvider {
  ExtensionPointName<RefactoringElementListenerProvider> EP_NAME = ExtensionPointName.create("com.intellij.refactoring.elementListenerProvider");

  @Nullable RefactoringElementListener getListener(PsiElement element);
}
