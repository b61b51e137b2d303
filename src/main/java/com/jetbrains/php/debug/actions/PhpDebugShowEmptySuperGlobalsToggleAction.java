/*
 * A toggle in the debugger UI that controls whether empty superglobals are shown. It is visible
 * only while the current debug session runs a PhpDebugProcess. Its state is the project's
 * showEmptySuperglobals flag, and changing that flag rebuilds all debug views.
 */
package com.jetbrains.php.debug.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.common.PhpDebugProcess;

import org.jetbrains.annotations.NotNull;

public class PhpDebugShowEmptySuperGlobalsToggleAction extends ToggleAction implements DumbAware {
  /**
   * A public identifier for this action, kept as a constant so other code can refer to it.
   */
  public static final String ID = "PhpDebugHideEmptySuperGlobals";

  public PhpDebugShowEmptySuperGlobalsToggleAction() {
    // Presentation.NULL_STRING leaves the description unset, and the icon comes from PhpIcons.
    super(PhpBundle.messagePointer("PhpDebugHideEmptySuperGlobalsToggleAction.text"),
          Presentation.NULL_STRING, PhpIcons.SHOW_EMPTY_SUPERGLOBALS);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // super.update runs first so the visibility set on the next lines overrides anything it sets.
    super.update(e);
    XDebugSession debugSession = e.getData(XDebugSession.DATA_KEY);
    // Both enabled and visible are false outside a debug session or for a non-PHP debug process.
    e.getPresentation().setEnabledAndVisible(debugSession != null && debugSession.getDebugProcess() instanceof PhpDebugProcess);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.EDT;
  }

  @Override
  public boolean isSelected(@NotNull AnActionEvent e) {
    // The project comes from the event's data context; without one the toggle reads as unselected.
    Project project = e.getData(CommonDataKeys.PROJECT);
    return project != null && PhpProjectDebugConfiguration.getInstance(project).getState().isShowEmptySuperglobals();
  }

  @Override
  public void setSelected(@NotNull AnActionEvent e, boolean state) {
    final Project project = e.getData(CommonDataKeys.PROJECT);
    if (project != null) {
      PhpProjectDebugConfiguration.getInstance(project).getState().setShowEmptySuperglobals(state);
      // All debug views are rebuilt after the flag changes so the variables trees reflect it.
      PhpDebugUtil.rebuildAllDebugViews(project);
    }
  }
}
