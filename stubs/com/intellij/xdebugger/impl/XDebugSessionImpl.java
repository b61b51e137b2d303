// Stand-in for the IDE platform's XDebugSessionImpl: drives a debug process (breakpoint handlers, suspend, step, resume, stop) and tells listeners.
package com.intellij.xdebugger.impl;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.xdebugger.*;
import com.intellij.xdebugger.breakpoints.SuspendPolicy;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class XDebugSessionImpl implements XDebugSession {
  private static final Logger LOG = Logger.getInstance(XDebugSessionImpl.class);

  private final Project myProject;
  private final String mySessionName;
  private final XBreakpointManagerImpl myBreakpointManager;
  private final RunContentDescriptor myContentToReuse;
  private final List<XDebugSessionListener> myListeners = new CopyOnWriteArrayList<>();
  private final Map<XBreakpoint<?>, String> myBreakpointStates = new ConcurrentHashMap<>();
  private final List<String> myMessages = new CopyOnWriteArrayList<>();
  private final Consumer<XBreakpoint<?>> myAdded = this::registerBreakpoint;
  private final Consumer<XBreakpoint<?>> myRemoved = breakpoint -> unregisterBreakpoint(breakpoint);
  private XDebugProcess myDebugProcess;
  private volatile XSuspendContext mySuspendContext;
  private volatile XStackFrame myCurrentFrame;
  private volatile boolean myPaused;
  private volatile boolean myStopped;
  private boolean myPauseActionSupported;
  private ConsoleView myConsoleView;
  private com.intellij.execution.configurations.RunProfile myRunProfile;

  public XDebugSessionImpl(@NotNull Project project, @NotNull String sessionName, @NotNull XBreakpointManagerImpl breakpointManager,
                           @Nullable RunContentDescriptor contentToReuse) {
    myProject = project;
    mySessionName = sessionName;
    myBreakpointManager = breakpointManager;
    myContentToReuse = contentToReuse;
  }

  /** Creates the process, registers every enabled breakpoint with its handlers and lets the process start. */
  public @NotNull XDebugProcess init(@NotNull XDebugProcessStarter starter) throws ExecutionException {
    myDebugProcess = starter.start(this);
    for (XBreakpoint<?> breakpoint : myBreakpointManager.getAllBreakpoints()) registerBreakpoint(breakpoint);
    myBreakpointManager.addListeners(myAdded, myRemoved);
    myDebugProcess.sessionInitialized();
    return myDebugProcess;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void registerBreakpoint(XBreakpoint<?> breakpoint) {
    if (!breakpoint.isEnabled() || myStopped) return;
    for (XBreakpointHandler handler : myDebugProcess.getBreakpointHandlers()) {
      if (handler.getBreakpointTypeClass().isInstance(breakpoint.getType())) handler.registerBreakpoint(breakpoint);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void unregisterBreakpoint(XBreakpoint<?> breakpoint) {
    if (myStopped) return;
    for (XBreakpointHandler handler : myDebugProcess.getBreakpointHandlers()) {
      if (handler.getBreakpointTypeClass().isInstance(breakpoint.getType())) handler.unregisterBreakpoint(breakpoint, false);
    }
  }

  @Override public @NotNull Project getProject() { return myProject; }
  @Override public @NotNull XDebugProcess getDebugProcess() { return myDebugProcess; }
  @Override public @NotNull String getSessionName() { return mySessionName; }
  @Override public boolean isSuspended() { return myPaused && mySuspendContext != null; }
  @Override public boolean isPaused() { return myPaused; }
  @Override public boolean isStopped() { return myStopped; }
  @Override public @Nullable XStackFrame getCurrentStackFrame() { return myCurrentFrame; }
  @Override public @Nullable XSuspendContext getSuspendContext() { return mySuspendContext; }

  @Override
  public @Nullable XSourcePosition getCurrentPosition() {
    XStackFrame frame = myCurrentFrame;
    return frame == null ? null : frame.getSourcePosition();
  }

  @Override
  public @Nullable XSourcePosition getTopFramePosition() {
    XSuspendContext context = mySuspendContext;
    XExecutionStack stack = context == null ? null : context.getActiveExecutionStack();
    XStackFrame top = stack == null ? null : stack.getTopFrame();
    return top == null ? null : top.getSourcePosition();
  }

  private @Nullable XSuspendContext takeContextForResume() {
    XSuspendContext context = mySuspendContext;
    myListeners.forEach(XDebugSessionListener::beforeSessionResume);
    myPaused = false;
    mySuspendContext = null;
    myCurrentFrame = null;
    myListeners.forEach(XDebugSessionListener::sessionResumed);
    return context;
  }

  /**
   * ignoreBreakpoints is not used in this stub; in the platform, true mutes breakpoints while the
   * step runs.
   */
  @Override public void stepOver(boolean ignoreBreakpoints) { if (isSuspended()) myDebugProcess.startStepOver(takeContextForResume()); }
  @Override public void stepInto() { if (isSuspended()) myDebugProcess.startStepInto(takeContextForResume()); }
  @Override public void stepOut() { if (isSuspended()) myDebugProcess.startStepOut(takeContextForResume()); }
  @Override public void forceStepInto() { if (isSuspended()) myDebugProcess.startForceStepInto(takeContextForResume()); }

  /**
   * ignoreBreakpoints is ignored here too; in the platform, true mutes breakpoints until the
   * position is reached.
   */
  @Override
  public void runToPosition(@NotNull XSourcePosition position, boolean ignoreBreakpoints) {
    if (isSuspended()) myDebugProcess.runToPosition(position, takeContextForResume());
  }

  @Override public void pause() { if (!myPaused && !myStopped) myDebugProcess.startPausing(); }

  /** Lets the process run on: from a stop with its suspend context, else (the engine waiting to start or to end) with none. */
  @Override public void resume() { if (!myStopped) myDebugProcess.resume(myPaused ? takeContextForResume() : null); }

  @Override
  public void stop() {
    if (myStopped) return;
    myDebugProcess.stop();
    sessionStopped();
  }

  /** Marks the session stopped and tells the listeners (also when the process ends by itself). */
  public void sessionStopped() {
    if (myStopped) return;
    myStopped = true;
    myPaused = false;
    mySuspendContext = null;
    myCurrentFrame = null;
    myBreakpointManager.removeListeners(myAdded, myRemoved);
    myListeners.forEach(XDebugSessionListener::sessionStopped);
  }

  /**
   * Does nothing in this stub; the platform opens the editor at the current execution point.
   */
  @Override public void showExecutionPoint() { }

  @Override
  public void setCurrentStackFrame(@NotNull XExecutionStack executionStack, @NotNull XStackFrame frame) {
    myCurrentFrame = frame;
    myListeners.forEach(XDebugSessionListener::stackFrameChanged);
  }

  @Override
  public boolean breakpointReached(@NotNull XBreakpoint<?> breakpoint, @Nullable String evaluatedLogExpression, @NotNull XSuspendContext suspendContext) {
    if (evaluatedLogExpression != null) myMessages.add(evaluatedLogExpression);
    if (breakpoint.getSuspendPolicy() == SuspendPolicy.NONE) return false;
    positionReached(suspendContext);
    return true;
  }

  @Override
  public void positionReached(@NotNull XSuspendContext suspendContext) {
    mySuspendContext = suspendContext;
    XExecutionStack stack = suspendContext.getActiveExecutionStack();
    myCurrentFrame = stack == null ? null : stack.getTopFrame();
    myPaused = true;
    myListeners.forEach(XDebugSessionListener::sessionPaused);
  }

  @Override
  public void sessionResumed() {
    myPaused = false;
    mySuspendContext = null;
    myCurrentFrame = null;
    myListeners.forEach(XDebugSessionListener::sessionResumed);
  }

  @Override public void setBreakpointVerified(@NotNull XBreakpoint<?> breakpoint) { myBreakpointStates.put(breakpoint, "verified"); }

  @Override
  public void setBreakpointInvalid(@NotNull XBreakpoint<?> breakpoint, @Nullable String errorMessage) {
    myBreakpointStates.put(breakpoint, "invalid" + (errorMessage == null ? "" : ": " + errorMessage));
  }

  @Override
  public void updateBreakpointPresentation(@NotNull XBreakpoint<?> breakpoint, @Nullable Icon icon, @Nullable String errorMessage) {
    if (errorMessage != null) myBreakpointStates.put(breakpoint, errorMessage);
  }

  /** What the process said about a breakpoint ("verified", "invalid: ...") or null. */
  public @Nullable String getBreakpointState(@NotNull XBreakpoint<?> breakpoint) { return myBreakpointStates.get(breakpoint); }

  /** Messages the process reported (errors, log expressions). */
  public @NotNull List<String> getMessages() { return myMessages; }

  @Override
  public void reportError(@NotNull String message) { reportMessage(message, MessageType.ERROR); }

  /**
   * Only logged and kept for getMessages here; the platform also shows the message to the user as
   * a notification.
   */
  @Override
  public void reportMessage(@NotNull String message, @NotNull MessageType type) {
    LOG.info("debugger message: " + message);
    myMessages.add(message);
  }

  @Override public void addSessionListener(@NotNull XDebugSessionListener listener) { myListeners.add(listener); }
  @Override public void removeSessionListener(@NotNull XDebugSessionListener listener) { myListeners.remove(listener); }
  @Override public void setPauseActionSupported(boolean isSupported) { myPauseActionSupported = isSupported; }
  @Override public void rebuildViews() { myListeners.forEach(XDebugSessionListener::settingsChanged); }
  private RunContentDescriptor myRunContentDescriptor;

  @Override
  public synchronized @NotNull RunContentDescriptor getRunContentDescriptor() {
    if (myContentToReuse != null) return myContentToReuse;
    if (myRunContentDescriptor == null) {
      ConsoleView console = getConsoleView();
      myRunContentDescriptor = new RunContentDescriptor(console, myDebugProcess.getProcessHandler(), console.getComponent(), mySessionName);
    }
    return myRunContentDescriptor;
  }

  @Override public @Nullable com.intellij.execution.configurations.RunProfile getRunProfile() { return myRunProfile; }

  public void setRunProfile(@Nullable com.intellij.execution.configurations.RunProfile runProfile) { myRunProfile = runProfile; }

  @Override
  public synchronized @NotNull ConsoleView getConsoleView() {
    if (myConsoleView == null) {
      ExecutionConsole console = myDebugProcess.createConsole();
      myConsoleView = console instanceof ConsoleView view ? view : new ConsoleViewImpl(myProject, true);
    }
    return myConsoleView;
  }
}
