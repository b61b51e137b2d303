// Stand-in for the IDE platform's XDebuggerManagerImpl: the project's breakpoint manager and running sessions.
package com.intellij.xdebugger.impl;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XDebuggerManagerImpl extends XDebuggerManager {
  private final Project myProject;
  private final XBreakpointManagerImpl myBreakpointManager = new XBreakpointManagerImpl();
  private final List<XDebugSession> mySessions = new CopyOnWriteArrayList<>();

  public XDebuggerManagerImpl(@NotNull Project project) { myProject = project; }

  @Override public @NotNull XBreakpointManager getBreakpointManager() { return myBreakpointManager; }

  @Override public XDebugSession @NotNull [] getDebugSessions() { return mySessions.toArray(new XDebugSession[0]); }

  /**
   * The last started session still running; the platform gives the one the user made active.
   */
  @Override public @Nullable XDebugSession getCurrentSession() { return mySessions.isEmpty() ? null : mySessions.get(mySessions.size() - 1); }

  @Override
  public @NotNull XDebugSession startSession(@NotNull ExecutionEnvironment environment, @NotNull XDebugProcessStarter processStarter) throws ExecutionException {
    return start(environment.getRunProfile().getName(), null, processStarter, environment.getRunProfile());
  }

  @Override
  public @NotNull XDebugSession startSessionAndShowTab(@NotNull String sessionName, @Nullable RunContentDescriptor contentToReuse,
                                                     @NotNull XDebugProcessStarter starter) throws ExecutionException {
    return start(sessionName, contentToReuse, starter, null);
  }

  @Override
  public @NotNull XDebugSession startSessionAndShowTab(@NotNull String sessionName, @Nullable RunContentDescriptor contentToReuse,
                                                     boolean showToolWindowOnSuspendOnly, @NotNull XDebugProcessStarter starter) throws ExecutionException {
    // showToolWindowOnSuspendOnly is ignored here; the platform honours it.
    return start(sessionName, contentToReuse, starter, null);
  }

  private XDebugSession start(String name, RunContentDescriptor contentToReuse, XDebugProcessStarter starter,
                              @Nullable com.intellij.execution.configurations.RunProfile runProfile) throws ExecutionException {
    XDebugSessionImpl session = new XDebugSessionImpl(myProject, name, myBreakpointManager, contentToReuse);
    session.setRunProfile(runProfile);
    mySessions.add(session);
    session.addSessionListener(new XDebugSessionListener() {
      @Override
      public void sessionStopped() { mySessions.remove(session); }
    });
    session.init(starter);
    return session;
  }
}
