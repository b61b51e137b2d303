// Stand-in for the IDE platform's MoveHandlerDelegate: a language's move refactoring for the elements it knows (moveHandler extensions).
package com.intellij.refactoring.move;

import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MoveHandlerDelegate {
  public static final ExtensionPointName<MoveHandlerDelegate> EP_NAME = ExtensionPointName.create("com.intellij.refactoring.moveHandler");

  /**
   * Always false here, unlike the platform, whose default answers with
   * isValidTarget(targetContainer, elements).
   */
  public boolean canMove(PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable PsiReference reference) {
    return false;
  }

  public boolean canMove(DataContext dataContext) {
    return false;
  }

  public boolean isValidTarget(@Nullable PsiElement targetElement, PsiElement[] sources) {
    return false;
  }

  public void doMove(Project project, PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable MoveCallback callback) {
  }

  public PsiElement[] adjustForMove(Project project, PsiElement[] sourceElements, PsiElement targetElement) {
    return sourceElements;
  }

  /** Starts the move for the element at the caret; true when this delegate took it. */
  public boolean tryToMove(PsiElement element, Project project, DataContext dataContext, @Nullable PsiReference reference, Editor editor) {
    return false;
  }

  public @Nullable String getActionName(PsiElement @NotNull [] elements) {
    return null;
  }

  public boolean supportsLanguage(@NotNull Language language) {
    return true;
  }
}
