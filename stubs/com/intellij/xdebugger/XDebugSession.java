// Stand-in for the IDE platform's XDebugSession: a running debug session (its process, position, stepping and listeners).
package com.intellij.xdebugger;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XDebugSession {
  @NotNull Project getProject();

  @NotNull XDebugProcess getDebugProcess();

  @NotNull String getSessionName();

  boolean isSuspended();

  boolean isPaused();

  boolean isStopped();

  @Nullable XStackFrame getCurrentStackFrame();

  @Nullable XSuspendContext getSuspendContext();

  @Nullable XSourcePosition getCurrentPosition();

  @Nullable XSourcePosition getTopFramePosition();

  void stepOver(boolean ignoreBreakpoints);

  void stepInto();

  void stepOut();

  void forceStepInto();

  void runToPosition(@NotNull XSourcePosition position, boolean ignoreBreakpoints);

  void pause();

  void resume();

  void stop();

  void showExecutionPoint();

  void setCurrentStackFrame(@NotNull com.intellij.xdebugger.frame.XExecutionStack executionStack, @NotNull XStackFrame frame);

  /** Called by the debug process when the program stops at a breakpoint; returns whether the session was suspended. */
  boolean breakpointReached(@NotNull XBreakpoint<?> breakpoint, @Nullable String evaluatedLogExpression, @NotNull XSuspendContext suspendContext);

  /** Called by the debug process when the program stops (after a step, a pause or at a breakpoint it handled itself). */
  void positionReached(@NotNull XSuspendContext suspendContext);

  void sessionResumed();

  void setBreakpointVerified(@NotNull XBreakpoint<?> breakpoint);

  void setBreakpointInvalid(@NotNull XBreakpoint<?> breakpoint, @Nullable String errorMessage);

  void updateBreakpointPresentation(@NotNull XBreakpoint<?> breakpoint, @Nullable javax.swing.Icon icon, @Nullable String errorMessage);

  void reportError(@NotNull String message);

  void reportMessage(@NotNull String message, @NotNull com.intellij.openapi.ui.MessageType type);

  void addSessionListener(@NotNull XDebugSessionListener listener);

  void removeSessionListener(@NotNull XDebugSessionListener listener);

  void setPauseActionSupported(boolean isSupported);

  void rebuildViews();

  /** The run tab of the session (the one to reuse, or one made for the session's console and process). */
  @NotNull RunContentDescriptor getRunContentDescriptor();

  @NotNull ConsoleView getConsoleView();

  /** The run configuration the session was started for, if any. */
  default @Nullable com.intellij.execution.configurations.RunProfile getRunProfile() { return null; }

  /** Whether the user muted all breakpoints. */
  default boolean areBreakpointsMuted() { return false; }

  /** The session of the context (for example of the debugger tool window). */
  com.intellij.openapi.actionSystem.DataKey<XDebugSession> DATA_KEY = com.intellij.openapi.actionSystem.DataKey.create("XDebugSessionTab.XDebugSession");
}
