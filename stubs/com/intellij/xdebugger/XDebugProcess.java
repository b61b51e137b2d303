// Stand-in for the IDE platform's XDebugProcess: the debugger back end of a session (stepping, breakpoints, evaluation, console).
package com.intellij.xdebugger;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.frame.XValueMarkerProvider;
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.OutputStream;

public abstract class XDebugProcess {
  private final XDebugSession mySession;
  private ProcessHandler myProcessHandler;

  protected XDebugProcess(@NotNull XDebugSession session) { mySession = session; }

  public final @NotNull XDebugSession getSession() { return mySession; }

  public abstract @NotNull XDebuggerEditorsProvider getEditorsProvider();

  public XBreakpointHandler<?> @NotNull [] getBreakpointHandlers() { return new XBreakpointHandler<?>[0]; }

  public void sessionInitialized() { }

  public void startPausing() { }

  public void startStepOver(@Nullable XSuspendContext context) { }

  public void startForceStepInto(@Nullable XSuspendContext context) { startStepInto(context); }

  public void startStepInto(@Nullable XSuspendContext context) { }

  public void startStepOut(@Nullable XSuspendContext context) { }

  public @Nullable XSmartStepIntoHandler<?> getSmartStepIntoHandler() { return null; }

  public void stop() { }

  public void resume(@Nullable XSuspendContext context) { }

  public void runToPosition(@NotNull XSourcePosition position, @Nullable XSuspendContext context) { }

  public @Nullable XDebuggerEvaluator getEvaluator() {
    var frame = mySession.getCurrentStackFrame();
    return frame == null ? null : frame.getEvaluator();
  }

  public @Nullable XValueMarkerProvider<?, ?> createValueMarkerProvider() { return null; }

  public @Nullable String getCurrentStateMessage() { return mySession.isStopped() ? "Disconnected" : "Connected"; }

  /** The process handler of the session: by default one that stands for the debugged program and ends when the session stops. */
  public final @NotNull ProcessHandler getProcessHandler() {
    if (myProcessHandler == null) myProcessHandler = doGetProcessHandler();
    return myProcessHandler;
  }

  /**
   * Unlike the platform, whose default gives null so that getProcessHandler falls back to a
   * DefaultDebugProcessHandler, this handler calls stop() when destroyed and does not detach by
   * default.
   */
  protected @Nullable ProcessHandler doGetProcessHandler() {
    return new ProcessHandler() {
      @Override protected void destroyProcessImpl() { XDebugProcess.this.stop(); notifyProcessTerminated(0); }
      @Override protected void detachProcessImpl() { notifyProcessDetached(); }
      @Override public boolean detachIsDefault() { return false; }
      @Override public @Nullable OutputStream getProcessInput() { return null; }
    };
  }

  public @NotNull ExecutionConsole createConsole() { return new ConsoleViewImpl(mySession.getProject(), true); }

  /** The name of the debugger's session id as the user sees it (for example in status messages). */
  public @NotNull String getSessionIdName() { return "session id"; }

  /** Extra actions of a line breakpoint's popup menu while this process runs. */
  public @NotNull java.util.List<? extends com.intellij.openapi.actionSystem.AnAction> getAdditionalBreakpointPopupMenuActions(
    @NotNull com.intellij.xdebugger.breakpoints.XLineBreakpoint<com.intellij.xdebugger.breakpoints.XBreakpointProperties> breakpoint) {
    return java.util.Collections.emptyList();
  }
}
