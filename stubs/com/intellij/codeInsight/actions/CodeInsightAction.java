// Stand-in for the IDE platform's CodeInsightAction: an editor action that runs a code-insight handler on the editor's file.
package com.intellij.codeInsight.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public abstract class CodeInsightAction extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    if (project == null || editor == null || file == null) return;
    actionPerformedImpl(project, editor, file);
  }

  /** Runs the handler on the file, in a write action when the handler asks for one and the file may be written. */
  public void actionPerformedImpl(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    CodeInsightActionHandler handler = getHandler();
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    if (handler.startInWriteAction()) {
      PsiElement writable = handler.getElementToMakeWritable(file);
      if (writable != null && !FileModificationService.getInstance().preparePsiElementForWrite(writable)) return;
      // Runs the handler outside any command in this stub, unlike the platform, which wraps the
      // invocation in an undoable command.
      WriteAction.run(() -> handler.invoke(project, editor, file));
    }
    else {
      handler.invoke(project, editor, file);
    }
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    e.getPresentation().setEnabled(project != null && editor != null && file != null && isValidForFile(project, editor, file));
  }

  protected boolean isValidForFile(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    return true;
  }

  protected abstract @NotNull CodeInsightActionHandler getHandler();
}
