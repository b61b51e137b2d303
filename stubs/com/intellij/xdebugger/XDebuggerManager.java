// Stand-in for the IDE platform's XDebuggerManager: the project's breakpoints and debug sessions.
package com.intellij.xdebugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.impl.XDebuggerManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XDebuggerManager {
  private static final Key<XDebuggerManager> KEY = Key.create("stand-in XDebuggerManager");

  public static @NotNull XDebuggerManager getInstance(@NotNull Project project) {
    synchronized (XDebuggerManager.class) {
      XDebuggerManager manager = project.getUserData(KEY);
      if (manager == null) {
        manager = new XDebuggerManagerImpl(project);
        project.putUserData(KEY, manager);
      }
      return manager;
    }
  }

  public abstract @NotNull XBreakpointManager getBreakpointManager();

  public abstract XDebugSession @NotNull [] getDebugSessions();

  public abstract @Nullable XDebugSession getCurrentSession();

  public abstract @NotNull XDebugSession startSession(@NotNull ExecutionEnvironment environment, @NotNull XDebugProcessStarter processStarter) throws ExecutionException;

  public abstract @NotNull XDebugSession startSessionAndShowTab(@NotNull String sessionName, @Nullable RunContentDescriptor contentToReuse,
                                                              @NotNull XDebugProcessStarter starter) throws ExecutionException;

  public abstract @NotNull XDebugSession startSessionAndShowTab(@NotNull String sessionName, @Nullable RunContentDescriptor contentToReuse,
                                                              boolean showToolWindowOnSuspendOnly, @NotNull XDebugProcessStarter starter) throws ExecutionException;

  /** The same with the icon of the session's tab. */
  public @NotNull XDebugSession startSessionAndShowTab(@NotNull String sessionName, @Nullable javax.swing.Icon icon,
                                                       @Nullable RunContentDescriptor contentToReuse, boolean showToolWindowOnSuspendOnly,
                                                       @NotNull XDebugProcessStarter starter) throws ExecutionException {
    // The icon is ignored in this stub, while the platform shows it on the session's tab.
    return startSessionAndShowTab(sessionName, contentToReuse, showToolWindowOnSuspendOnly, starter);
  }
}
