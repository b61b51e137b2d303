/*
 * A toggle that reads and writes the project's "break at first line" debug setting. isSelected
 * reports the stored flag, and setSelected writes it and rebuilds all debug views so they show the
 * change.
 */
package com.jetbrains.php.debug.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;

import org.jetbrains.annotations.NotNull;

public class PhpDebugBreakAtFirstLineToggleAction extends ToggleAction implements DumbAware {
  public PhpDebugBreakAtFirstLineToggleAction() {
    super(PhpBundle.messagePointer("PhpDebugBreakAtFirstLineToggleAction.text"));
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Enabled is set before super.update so ToggleAction's own update works on an already disabled
    // presentation when there is no project.
    e.getPresentation().setEnabled(e.getProject() != null);
    super.update(e);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public boolean isSelected(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    // With no project the toggle reads as unselected.
    return project != null && PhpProjectDebugConfiguration.getInstance(project).getState().isBreakAtFirstLine();
  }

  @Override
  public void setSelected(@NotNull AnActionEvent e, boolean state) {
    final Project project = e.getProject();
    if (project != null) {
      PhpProjectDebugConfiguration.getInstance(project).getState().setBreakAtFirstLine(state);
      // The views are rebuilt only after the flag is stored, so they pick up the new value.
      PhpDebugUtil.rebuildAllDebugViews(project);
    }
  }
}
