// Stand-in for the IDE platform's ToggleAutoTestAction: switches rerunning the tests on each change (a flag here; nothing watches changes).
package com.intellij.execution.testframework.autotest;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import org.jetbrains.annotations.NotNull;

public class ToggleAutoTestAction extends DumbAwareAction {
  private boolean myEnabled;

  public ToggleAutoTestAction() {
    super("Toggle Auto-Test");
  }

  public boolean isSelected() { return myEnabled; }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    myEnabled = !myEnabled;
  }
}
