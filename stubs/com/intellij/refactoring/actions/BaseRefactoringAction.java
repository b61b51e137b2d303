// Stand-in for the IDE platform's BaseRefactoringAction: a refactoring action that finds the element (at the caret or chosen) and runs
// its handler.
package com.intellij.refactoring.actions;

import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseRefactoringAction extends AnAction {
  protected abstract boolean isAvailableInEditorOnly();

  protected abstract boolean isEnabledOnElements(PsiElement @NotNull [] elements);

  protected boolean isAvailableOnElementInEditorAndFile(@NotNull PsiElement element, @NotNull Editor editor, @NotNull PsiFile file,
                                                        @NotNull DataContext context) {
    return true;
  }

  protected abstract @Nullable RefactoringActionHandler getHandler(@NotNull DataContext dataContext);

  protected boolean isAvailableForLanguage(Language language) {
    return true;
  }

  protected boolean isAvailableForFile(PsiFile file) {
    return true;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(isEnabled(e.getDataContext()));
  }

  private boolean isEnabled(DataContext dataContext) {
    Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
    PsiFile file = CommonDataKeys.PSI_FILE.getData(dataContext);
    PsiElement element = CommonDataKeys.PSI_ELEMENT.getData(dataContext);
    if (editor != null && file != null) {
      if (!isAvailableForFile(file)) return false;
      PsiElement at = element != null ? element : file.findElementAt(editor.getCaretModel().getOffset());
      for (PsiElement e = at; e != null && !(e instanceof PsiFile); e = e.getParent()) {
        if (isAvailableOnElementInEditorAndFile(e, editor, file, dataContext)) return true;
      }
      return false;
    }
    return !isAvailableInEditorOnly() && element != null && isAvailableForLanguage(element.getLanguage()) &&
           isEnabledOnElements(new PsiElement[]{element});
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DataContext dataContext = e.getDataContext();
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    if (project == null || !isEnabled(dataContext)) return;
    RefactoringActionHandler handler = getHandler(dataContext);
    if (handler == null) return;
    Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
    PsiFile file = CommonDataKeys.PSI_FILE.getData(dataContext);
    PsiElement element = CommonDataKeys.PSI_ELEMENT.getData(dataContext);
    if (editor != null && file != null) {
      handler.invoke(project, editor, file, dataContext);
    }
    else if (element != null) {
      // Only the single PSI_ELEMENT is passed, whereas the platform passes all selected elements
      // (PSI_ELEMENT_ARRAY).
      handler.invoke(project, new PsiElement[]{element}, dataContext);
    }
  }
}
