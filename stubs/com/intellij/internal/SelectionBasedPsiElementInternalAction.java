// Stand-in for the IDE platform's SelectionBasedPsiElementInternalAction: an internal action that shows a hint about the PSI element at the selection.
package com.intellij.internal;

import com.intellij.codeInsight.hint.HintManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SelectionBasedPsiElementInternalAction<T extends PsiElement> extends AnAction {
  protected final @NotNull Class<T> myClass;
  protected final @NotNull Class<? extends PsiFile> myFileClass;

  protected SelectionBasedPsiElementInternalAction(@NotNull Class<T> aClass, @NotNull Class<? extends PsiFile> fileClass) {
    myClass = aClass;
    myFileClass = fileClass;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    if (editor == null || !myFileClass.isInstance(file)) return;
    T element = getElementFromSelection(file, editor.getSelectionModel());
    String hint = element != null ? getInformationHint(element) : null;
    if (hint != null) HintManager.getInstance().showInformationHint(editor, hint);
    else HintManager.getInstance().showErrorHint(editor, getErrorHint());
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(e.getData(CommonDataKeys.EDITOR) != null && myFileClass.isInstance(e.getData(CommonDataKeys.PSI_FILE)));
  }

  protected abstract @Nullable T getElementFromSelection(@NotNull PsiFile file, @NotNull SelectionModel selectionModel);

  protected abstract @Nullable String getInformationHint(@NotNull T element);

  protected abstract @NotNull String getErrorHint();
}
