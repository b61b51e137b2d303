// Stand-in for com.intellij.ide.actions.NonTrivialActionGroup: a group that hides itself when it has no actions.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.DumbAware;
import org.jetbrains.annotations.NotNull;

public class NonTrivialActionGroup extends DefaultActionGroup implements DumbAware {
  public NonTrivialActionGroup() { super(); }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setVisible(getChildrenCount() > 0);
  }
}
