// Stand-in for the IDE platform's BaseElementAtCaretIntentionAction: an intention on the element at the caret, checked on the element to the right and then to the left of it.
package com.intellij.codeInsight.intention;

import com.intellij.codeInsight.intention.impl.BaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseElementAtCaretIntentionAction extends BaseIntentionAction {
  private volatile boolean useElementToTheLeft;

  @Override
  public final boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (file == null || editor == null || !checkFile(file)) return false;
    useElementToTheLeft = false;
    PsiElement right = getElementToTheRight(editor, file);
    if (right != null && isAvailable(project, editor, right)) return true;
    PsiElement left = getElementToTheLeft(editor, file);
    if (left != null && isAvailable(project, editor, left)) {
      useElementToTheLeft = true;
      return true;
    }
    return false;
  }

  protected boolean checkFile(@NotNull PsiFile file) { return true; }

  public abstract boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element);

  @Override
  public final void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    PsiElement element = useElementToTheLeft ? getElementToTheLeft(editor, file) : getElementToTheRight(editor, file);
    if (element != null) invoke(project, editor, element);
  }

  public abstract void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException;

  private static @Nullable PsiElement getElementToTheRight(@NotNull Editor editor, @NotNull PsiFile file) {
    return file.findElementAt(editor.getCaretModel().getOffset());
  }

  private static @Nullable PsiElement getElementToTheLeft(@NotNull Editor editor, @NotNull PsiFile file) {
    int offset = editor.getCaretModel().getOffset();
    return offset > 0 ? file.findElementAt(offset - 1) : null;
  }
}
