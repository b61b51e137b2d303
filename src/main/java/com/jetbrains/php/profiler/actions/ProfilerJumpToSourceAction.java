/*
 * Opens the source of the element selected in a profiler view. update enables the action only when
 * the event carries a PSI element that is Navigatable and can navigate, and actionPerformed checks
 * the same condition again before navigating. The action extends DumbAwareAction, so it stays
 * available while indexes are being built.
 */
package com.jetbrains.php.profiler.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.util.ui.UIUtil;

import org.jetbrains.annotations.NotNull;

public class ProfilerJumpToSourceAction extends DumbAwareAction {
  @Override
  public void actionPerformed(@NotNull final AnActionEvent e) {
    PsiElement psiElement = e.getData(CommonDataKeys.PSI_ELEMENT);

    if (psiElement instanceof Navigatable && ((Navigatable)psiElement).canNavigate()) {
      final Navigatable navigatable = (Navigatable)psiElement;
      // Navigation touches the UI, so it runs on the event dispatch thread: at once if already
      // there, otherwise queued. The true argument asks for editor focus.
      UIUtil.invokeLaterIfNeeded(() -> navigatable.navigate(true));
    }
  }

  @Override
  public void update(@NotNull final AnActionEvent e) {
    final PsiElement psiElement = e.getData(CommonDataKeys.PSI_ELEMENT);

    e.getPresentation().setEnabled((psiElement instanceof Navigatable && ((Navigatable)psiElement).canNavigate()));
  }

  @NotNull
  @Override
  public ActionUpdateThread getActionUpdateThread() {
    // update runs off the event dispatch thread; it only reads event data, which is allowed there.
    return ActionUpdateThread.BGT;
  }
}
