// Stand-in for the IDE platform's IntentionActionWrapper: a registered intention (intentionAction) as the daemon hands it on, naming its class.
package com.intellij.codeInsight.intention.impl.config;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.IntentionActionBean;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public final class IntentionActionWrapper implements IntentionAction {
  private final IntentionActionBean myBean;
  private final IntentionAction myDelegate;

  public IntentionActionWrapper(@NotNull IntentionActionBean bean, @NotNull IntentionAction delegate) {
    myBean = bean;
    myDelegate = delegate;
  }

  /** The class name of the registered intention. */
  public @NotNull String getImplementationClassName() { return myBean.className; }

  public @NotNull IntentionAction getDelegate() { return myDelegate; }

  @Override
  public @NotNull String getText() { return myDelegate.getText(); }

  @Override
  public @NotNull String getFamilyName() { return myDelegate.getFamilyName(); }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) { return myDelegate.isAvailable(project, editor, file); }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) { myDelegate.invoke(project, editor, file); }

  @Override
  public boolean startInWriteAction() { return myDelegate.startInWriteAction(); }
}
