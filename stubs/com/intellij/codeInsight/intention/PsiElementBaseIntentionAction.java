// Stand-in for the IDE platform's PsiElementBaseIntentionAction: an intention on the element at the caret.
package com.intellij.codeInsight.intention;

import com.intellij.codeInsight.intention.impl.BaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiElementBaseIntentionAction extends BaseIntentionAction {
  @Override
  public final void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    PsiElement element = getElement(editor, file);
    if (element != null) invoke(project, editor, element);
  }

  public abstract void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException;

  @Override
  public final boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (file == null || editor == null) return false;
    PsiElement element = getElement(editor, file);
    return element != null && isAvailable(project, editor, element);
  }

  public abstract boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element);

  /** The leaf at the caret, or the one just before it when the caret stands at a file's end or after a word. */
  protected static @Nullable PsiElement getElement(@NotNull Editor editor, @NotNull PsiFile file) {
    int offset = editor.getCaretModel().getOffset();
    PsiElement element = file.findElementAt(offset);
    if ((element == null || element instanceof com.intellij.psi.PsiWhiteSpace) && offset > 0) {
      PsiElement left = file.findElementAt(offset - 1);
      if (left != null) return left;
    }
    return element;
  }
}
