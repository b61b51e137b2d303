// Stand-in for the IDE platform's DebuggerUIUtil: finds the debug session an action works on.
package com.intellij.xdebugger.impl.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DebuggerUIUtil {
  private DebuggerUIUtil() {
  }

  /** The session of the action's context, else the project's current session. */
  public static @Nullable XDebugSession getSession(@NotNull AnActionEvent e) {
    XDebugSession session = e.getData(XDebugSession.DATA_KEY);
    if (session != null) return session;
    Project project = e.getProject();
    return project == null ? null : XDebuggerManager.getInstance(project).getCurrentSession();
  }
}
