// Stand-in for com.intellij.ide.actions.CloseTabToolbarAction: the "Close" button of a tool window tab; subclasses say what closing does.
package com.intellij.ide.actions;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import org.jetbrains.annotations.NotNull;

public abstract class CloseTabToolbarAction extends AnAction implements DumbAware {
  public CloseTabToolbarAction() {
    super("Close", "Close tab", AllIcons.Actions.Close);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setIcon(AllIcons.Actions.Close);
  }
}
