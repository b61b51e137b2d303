/*
 * Connects an IDE debug session to a single remote PHP debugger connection, forwarding breakpoint
 * registration, stepping, resume, stop and expression evaluation to a PhpDebugDriver, and
 * consulting a PhpDebugStrategy for path mapping and session policy. A connection is accepted
 * through connect, after which statusChanged drives the lifecycle. On CONNECTED it registers
 * driver handlers, initializes the connection, registers pending breakpoints of all four kinds and
 * starts the driver. On DISCONNECTED it drops the connection and refreshes breakpoint state. When
 * the remote script suspends, onReady decides which breakpoint, if any, caused the stop,
 * evaluating conditions and log expressions locally when the driver cannot. The connected flag,
 * the stopped flag and the current connection are shared between threads and guarded by one lock.
 */
package com.jetbrains.php.debug.common;

import com.intellij.execution.console.LanguageConsoleBuilder;
import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.AppUIUtil;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.frame.XValueMarkerProvider;
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.debug.PhpDebugSessionLogger;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.PhpDebuggerEditorsProvider;
import com.jetbrains.php.debug.common.smartStepInto.PhpSmartStepIntoHandler;
import com.jetbrains.php.debug.common.smartStepInto.PhpSmartStepIntoState;
import com.jetbrains.php.debug.connection.ConnectionListener;
import com.jetbrains.php.debug.connection.ConnectionStatus;
import com.jetbrains.php.debug.connection.PhpDebugConnection;
import com.jetbrains.php.debug.stepFilters.PhpStepFiltersConfiguration;
import com.jetbrains.php.debug.xdebug.connection.XdebugConnection;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpExpressionCodeFragmentImpl;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.run.PhpExecutionUtil;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generic in the connection type S, so the driver calls and the connection listener callbacks work
 * on the concrete connection class. As a Disposable it is the Disposer parent of the initial
 * strategy and of any interactive console it builds.
 */
public class PhpDebugProcess<S extends PhpDebugConnection> extends XDebugProcess implements ConnectionListener<S>, Disposable {
  private static final Logger LOG = Logger.getInstance(PhpDebugProcess.class);

  /**
   * Guards myConnected, myStopped and myConnection, which are touched both from connection status
   * callbacks and from session actions.
   */
  private final Object myLock = new Object();

  /**
   * True from a successful connect until the matching DISCONNECTED event; while true, further
   * connect calls are refused.
   */
  private boolean myConnected = false;
  /**
   * Set once when the session stops or a disconnect ends it, and never cleared, so connect refuses
   * every connection afterwards.
   */
  private boolean myStopped = false;

  /**
   * Id of the one-shot breakpoint placed by runToPosition; onReady removes it remotely before
   * handling the next stop, and refresh forgets it.
   */
  private String myTemporaryBreakpointId = null;
  private RunContentDescriptor myRunContentDescriptor;
  private final PhpSmartStepIntoHandler mySmartStepIntoHandler;
  /**
   * Non-null only between startSmartStepInto and stopSmartStepInto; isProcessingSmartStepInto is
   * derived from it.
   */
  private PhpSmartStepIntoState mySmartStepIntoState;
  /**
   * Last command sent to the remote side; onReady uses it to decide which kinds of breakpoint a
   * stop may be attributed to.
   */
  private PhpStepCommand myLastStepCommand = PhpStepCommand.RESUME;

  /**
   * Null before connect and after a DISCONNECTED event; read through getConnection so callers see
   * it under the lock.
   */
  @Nullable
  private S myConnection;

  @NotNull
  protected final PhpDebugDriver<S> myDriver;
  @NotNull
  private PhpDebugStrategy myStrategy;
  @NotNull
  private final PhpLineBreakpointHandler<PhpDebugProcess> myBreakpointHandler;
  private final PhpExceptionBreakpointHandler<PhpDebugProcess> myExceptionBreakpointHandler;
  /**
   * Shared by both method breakpoint handlers and by onReady, which asks it for method breakpoints
   * by function name and line.
   */
  private final PhpMethodBreakpointValidator myMethodBreakpointValidator;
  private final PhpMethodBreakpointRegistrationHandler<PhpDebugProcess, XBreakpoint<PhpMethodBreakpointProperties>> myMethodBreakpointHandler;
  private final PhpMethodBreakpointRegistrationHandler<PhpDebugProcess, XLineBreakpoint<PhpMethodBreakpointProperties>> myLineMethodBreakpointHandler;

  /**
   * When supplied, createConsole returns this console instead of building the interactive PHP
   * console.
   */
  @Nullable
  private final ConsoleView myConsole;
  /**
   * Created in sessionInitialized only if external stdout was requested; isExternalStdoutEnabled
   * reports whether it exists.
   */
  @Nullable
  protected ConsoleView myExternalStdoutConsole;
  protected boolean myWithExternalStdout;

  public PhpDebugProcess(@NotNull XDebugSession session,
                         @NotNull PhpDebugDriver<S> driver,
                         @NotNull PhpDebugStrategy strategy,
                         @Nullable final ConsoleView console, boolean isWithExternalStdout) {
    super(session);
    myDriver = driver;
    myStrategy = strategy;

    // Ties the initial strategy's lifetime to this process, so disposing the process also disposes
    // that strategy.
    Disposer.register(this, myStrategy);

    myConsole = console;
    myExternalStdoutConsole = null;
    myWithExternalStdout = isWithExternalStdout;

    myBreakpointHandler = new PhpLineBreakpointHandler<>(this);
    myExceptionBreakpointHandler = new PhpExceptionBreakpointHandler<>(this);
    myMethodBreakpointValidator = new PhpMethodBreakpointValidator();
    myMethodBreakpointHandler = new PhpMethodBreakpointRegistrationHandler<>(this, myMethodBreakpointValidator, PhpMethodBreakpointType.class);
    myLineMethodBreakpointHandler = new PhpMethodBreakpointRegistrationHandler<>(this, myMethodBreakpointValidator, PhpLineMethodBreakpointType.class);
    mySmartStepIntoHandler = new PhpSmartStepIntoHandler(this);

    // Suspending a running script on demand is not offered; the script stops only at breakpoints
    // or after stepping.
    session.setPauseActionSupported(false);
    // On session stop the listener removes itself so it runs once, marks the process stopped so no
    // later connection is accepted, then disposes the process on the event dispatch thread.
    session.addSessionListener(new XDebugSessionListener() {
      @Override
      public void sessionStopped() {
        session.removeSessionListener(this);

        doStop();

        AppUIUtil.invokeOnEdt(() -> Disposer.dispose(PhpDebugProcess.this));
      }
    });

    // When path mappings change, only line breakpoints are re-sent, because they are the kind
    // registered by remote file path.
    strategy.registerPathMappingsChangedCallback(new PathMappingsChangedCallback() {
      @Override
      public void pathMappingsChanged() {
        myBreakpointHandler.registerAllUnregisterBreakpoints();
      }
    });
  }

  public void setStrategy(@NotNull final PhpDebugStrategy strategy) {
    myStrategy = strategy;
  }

  @NotNull
  @Override
  public final XDebuggerEditorsProvider getEditorsProvider() {
    // A fresh provider is built on every call; no provider state is kept between calls.
    return new PhpDebuggerEditorsProvider();
  }

  @Override
  public final XBreakpointHandler<?> @NotNull [] getBreakpointHandlers() {
    // The same four handlers are returned on every call, since each getter returns a final field
    // created in the constructor.
    return new XBreakpointHandler<?>[]{getLineBreakpointHandler(), getExceptionBreakpointHandler(),
        getMethodBreakpointHandler(), getLineMethodBreakpointHandler()};
  }

  @Override
  public void sessionInitialized() {
    final XDebugSession session = getSession();
    // The descriptor is only available once the session is initialized, so getRunContentDescriptor
    // returns null before this runs.
    myRunContentDescriptor = session.getRunContentDescriptor();
    if (myWithExternalStdout) {
      myExternalStdoutConsole = new ConsoleViewImpl(session.getProject(), true);
      PhpDebugUtil.addExternalStdoutTab(myRunContentDescriptor, myExternalStdoutConsole);
    }
  }

  @Nullable
  public RunContentDescriptor getRunContentDescriptor() {
    return myRunContentDescriptor;
  }

  @Nullable
  public final S getConnection() {
    synchronized (myLock) {
      return myConnection;
    }
  }

  private void doStop() {
    synchronized (myLock) {
      myStopped = true;
    }
  }

  public boolean isStopped() {
    synchronized (myLock) {
      return myStopped;
    }
  }

  public boolean isConnected() {
    synchronized (myLock) {
      return myConnected;
    }
  }

  public final void printErrorOutput(@NotNull String error) {
    print(error, ConsoleViewContentType.ERROR_OUTPUT);
  }

  public final void printIdeOutput(@NotNull String message) {
    print(message, ConsoleViewContentType.SYSTEM_OUTPUT);
  }

  public final void printScriptOutput(@NotNull String message) {
    print(message, ConsoleViewContentType.NORMAL_OUTPUT);
  }

  /**
   * Output goes to the session's console view rather than to myConsole, and is silently dropped
   * when the session has no console view.
   */
  public final void print(@NotNull String message, @NotNull ConsoleViewContentType contentType) {
    final ConsoleView consoleView = getSession().getConsoleView();
    if (consoleView != null) {
      consoleView.print(message, contentType);
    }
  }

  @Override
  public final void statusChanged(@NotNull final S connection, @NotNull final ConnectionStatus status) {
    // Events from any connection other than the current one are ignored, for example late events
    // from a connection that was already disconnected.
    synchronized (myLock) {
      if (connection != myConnection) {
        return;
      }
    }

    switch (status) {
      case CONNECTED:
        onConnect();
        break;
      case DISCONNECTED:
        // The disconnect work runs only for the first DISCONNECTED event, because it sets
        // myConnection to null and later events then fail the identity check above.
        boolean disconnect = false;
        synchronized (myLock) {
          if (myConnected) {
            myConnected = false;
            myConnection = null;
            disconnect = true;
            connection.removeListener(this);
          }
        }

        if (disconnect) {
          // onDisconnect runs outside the lock because it may stop the whole session.
          onDisconnect();
        }

        // The session-end log entry and the refresh run after the lock is released, using the
        // connection object passed in rather than the now-cleared field.
        PhpDebugSessionLogger.getInstance().logSessionEnded(connection);

        refresh();
        break;
    }

    // Views are rebuilt after every status change of the current connection, including statuses
    // other than CONNECTED and DISCONNECTED.
    getSession().rebuildViews();
  }

  public final boolean connect(@NotNull final S connection) {
    synchronized (myLock) {
      // Returns false after the session stopped or while another connection is active, so at most
      // one connection is served at a time. Java monitors are reentrant, so if updateStatus calls
      // statusChanged on this thread, that call can still enter the lock.
      if (isStopped() || myConnected) {
        return false;
      }
      myConnected = true;
      myConnection = connection;
      connection.addListener(this);
      connection.updateStatus();
      return true;
    }
  }

  @Nullable
  public final PhpPathMapper getPathMapper() {
    return myStrategy.getPathMapper();
  }

  @NotNull
  public PhpDebugStrategy getStrategy() {
    return myStrategy;
  }

  protected void onConnect() {
    // Driver handlers are registered before the connection is initialized; the breakpoints are
    // sent only from the initialization callback.
    registerHandlers();

    final S connection = getConnection();
    // Non-null here because statusChanged handles CONNECTED only when the event's connection
    // matches the current field.
    assert connection != null;

    initialize(connection);
  }

  protected void initialize(S connection) {
    // On success, pending breakpoints of every kind are sent before the driver starts the script.
    // On failure a warning is shown and the session is stopped. The first flag passes the
    // strategy's error-output setting to initialization.
    connection.initializeConnection(new InitializeCallback() {
      @Override
      public void initialized(boolean isJitMode) {
        getLineBreakpointHandler().registerAllUnregisterBreakpoints();
        getExceptionBreakpointHandler().registerAllUnregisterBreakpoints();
        getMethodBreakpointHandler().registerAllUnregisterBreakpoints();
        getLineMethodBreakpointHandler().registerAllUnregisterBreakpoints();
        start();
      }

      @Override
      public void errorOccurred(@NotNull @Nls String errorTitle, @NotNull @Nls String errorMessage) {
        PhpDebugUtil.showWarningNotification(getSession().getProject(), errorTitle, errorMessage);
        getSession().stop();
      }
    }, myStrategy.isPrintErrorOutput(), false);
  }

  private void onDisconnect() {
    // Whether losing the connection ends the session is a strategy decision; otherwise the session
    // stays open and connect can accept a new connection.
    if (myStrategy.isStopSessionOnDisconnect()) {
      doStop();
      getSession().stop();
    }
  }

  protected void start() {
    myDriver.start(this);
  }

  protected final void registerHandlers() {
    myDriver.registerHandlers(this);

    if (myStrategy.isPrintErrorOutput()) {
      myDriver.registerErrorOutputHandler(this, new ErrorOutputHandler() {
        @Override
        public void onErrorOutput(@NotNull final String errorText) {
          PhpDebugProcess.this.printErrorOutput(errorText);
        }
      });
    }
  }

  private void refresh() {
    // The temporary breakpoint id belongs to the dropped connection, so it is discarded. Only the
    // line and exception handlers are refreshed here.
    myTemporaryBreakpointId = null;
    getLineBreakpointHandler().refresh();
    getExceptionBreakpointHandler().refresh();
  }

  /**
   * Nothing to release directly: the initial strategy and the interactive console are registered
   * as Disposer children and are disposed with this process.
   */
  @Override
  public void dispose() {
  }

  public final void log(String text) {
    // Each message is prefixed with this process's hash code, for example "12345# text", so that
    // log lines from concurrent sessions can be told apart.
    final StringBuilder builder = new StringBuilder();
    builder.append(hashCode());
    builder.append("# ");
    builder.append(text);
    if (LOG.isDebugEnabled()) {
      LOG.debug(builder.toString());
    }
  }

  public final void registerBreakpoint(@NotNull final String remoteFilePath, final int line, @Nullable final String condition,
                                       @NotNull final RegisterBreakpointCallback callback) {
    // The project's debug output encoding is passed to the driver along with the breakpoint
    // location.
    final String encoding = PhpDebugUtil.getDebugOutputEncoding(getSession().getProject());

    final S connection = getConnection();
    if (connection == null) {
      // Without a connection the callback gets the fixed "disconnected" message and nothing is
      // sent.
      callback.errorOccurred("disconnected");
      return;
    }

    myDriver.registerBreakpoint(connection, remoteFilePath, line, condition, encoding, callback);
  }

  public final void registerExceptionBreakpoint(@NotNull String exception,
                                                @NotNull RegisterBreakpointCallback callback) {
    // If the driver cannot handle exception breakpoints, a warning notification is shown and the
    // callback is never invoked.
    if (!myDriver.isExceptionalBreakpointSupported()) {
      PhpDebugUtil.NOTIFICATION_GROUP.createNotification(PhpBundle.message("debug.php.exception.breakpoint.not.supported"),
                                                         MessageType.WARNING).notify(getSession().getProject());
      return;
    }

    final S connection = getConnection();
    if (connection == null) {
      callback.errorOccurred("disconnected");
      return;
    }

    myDriver.registerExceptionBreakpoint(connection, exception, callback);
  }

  public final void unregisterBreakpoint(@NotNull String breakpointId,
                                         @NotNull UnregisterBreakpointCallback callback) {
    final S connection = getConnection();
    if (connection == null) {
      callback.errorOccurred("disconnected");
      return;
    }

    myDriver.unregisterBreakpoint(connection, breakpointId, callback);
  }

  public void onReady(@NotNull final PhpSuspendContext suspendContext, @Nullable final String exception) {
    // A pending runToPosition breakpoint is removed first. Both outcomes clear the id and call
    // onReady again, so the re-entry runs once and then takes the normal path.
    if (myTemporaryBreakpointId != null) {
      unregisterBreakpoint(myTemporaryBreakpointId, new UnregisterBreakpointCallback() {
        @Override
        public void unregistered() {
          myTemporaryBreakpointId = null;
          onReady(suspendContext, exception);
        }

        @Override
        public void errorOccurred(@Nullable String errorMessage) {
          myTemporaryBreakpointId = null;
          onReady(suspendContext, exception);
        }
      });

      return;
    }

    final PhpStackFrame topFrame = suspendContext.getTopFrame();
    // A stop without a top frame is not shown to the user; execution continues.
    if (topFrame == null) {
      getSession().resume();
      return;
    }

    // A non-empty exception name is matched against exception breakpoints; with no match the stop
    // falls through to the line and method checks.
    if (StringUtil.isNotEmpty(exception)) {
      final XBreakpoint<PhpExceptionBreakpointProperties> exceptionBreakpoint =
        getExceptionBreakpointHandler().findBreakpoint(exception);
      if (exceptionBreakpoint != null) {
        handleBreakpoint(suspendContext, exceptionBreakpoint);
        return;
      }
    }

    final XSourcePosition sourcePosition = topFrame.getSourcePosition();
    // Line breakpoints are matched only after a resume or a run-to-position, so a stop caused by
    // stepping onto a breakpoint line is reported as a plain step.
    if (myLastStepCommand == PhpStepCommand.RESUME && sourcePosition != null) {
      final PhpLineBreakpointHandler handler = getLineBreakpointHandler();
      final XLineBreakpoint<XBreakpointProperties> breakpoint = handler.findBreakpoint(sourcePosition);

      if (breakpoint != null) {
        handleBreakpoint(suspendContext, breakpoint);
        return;
      }

      // When no breakpoint sits exactly at this position, the handler is asked whether the remote
      // side moved a breakpoint to this line; if so, the user may be notified and that breakpoint
      // is used.
      XLineBreakpoint originalBreakpoint = findResolvedBreakpoint(sourcePosition, handler);
      if (originalBreakpoint != null) {
        PhpDebugNotificationUtils.notifyIfNecessary(getSession().getProject(), originalBreakpoint);
        handleBreakpoint(suspendContext, originalBreakpoint);
        return;
      }
    }

    final String stopMethodName = topFrame.getFunctionName();
    // After an automatic step-over started below, the new top function name is looked up directly
    // among method breakpoints.
    if (myLastStepCommand == PhpStepCommand.AUTO_STEP_OVER) {
      XBreakpoint<PhpMethodBreakpointProperties> methodBreakpoint = myMethodBreakpointValidator.findMethodBreakpoint(stopMethodName);
      if (methodBreakpoint != null) {
        handleBreakpoint(suspendContext, methodBreakpoint);
        return;
      }
    }
    XBreakpoint<PhpMethodBreakpointProperties> methodBreakpoint;
    // A method breakpoint matching this function and line is handled at once for predefined PHP
    // functions. For other functions an automatic step-over is issued instead, and the next
    // onReady call looks the breakpoint up by function name under AUTO_STEP_OVER.
    if (stopMethodName != null && sourcePosition != null) {
      final int stopLineNumber = sourcePosition.getLine();
      methodBreakpoint = myMethodBreakpointValidator.findMethodBreakpointOnLine(stopMethodName, stopLineNumber);
      if (methodBreakpoint != null) {
        if (PhpCompletionContributor.PHP_PREDEFINED_FUNCTIONS.contains(stopMethodName)) {
          handleBreakpoint(suspendContext, methodBreakpoint);
        }
        else {
          startStepOver(suspendContext, true);
        }
        return;
      }
    }

    // No breakpoint applies, so the stop is reported as a plain suspended position.
    getSession().positionReached(suspendContext);
  }

  @Nullable
  private XLineBreakpoint findResolvedBreakpoint(@NotNull final XSourcePosition sourcePosition, @NotNull final PhpLineBreakpointHandler handler) {
    // Returns null when there is no path mapper, no remote path for the file, or no resolved
    // breakpoint id.
    PhpPathMapper mapper = myStrategy.getPathMapper();
    if (mapper != null) {
      String remotePath = mapper.getRemoteFilePath(sourcePosition.getFile().getPath());
      if (remotePath != null) {
        final String resolvedId = handler.findResolvedBreakpoint(remotePath, sourcePosition.getLine() + 1);
        return StringUtil.isNotEmpty(resolvedId) ? handler.findBreakpointById(resolvedId) : null;
      }
    }
    return null;
  }

  private void handleBreakpoint(final PhpSuspendContext suspendContext, final XBreakpoint<? extends XBreakpointProperties> breakpoint) {
    final XExpression condition = breakpoint.getConditionExpression();
    final String breakpointCondition = condition == null ? null : condition.getExpression();
    // A condition is evaluated locally only when the driver cannot evaluate it remotely. A false
    // result resumes, and an evaluation error still stops at the breakpoint.
    if (breakpointCondition != null && !isConditionalBreakpointSupported(breakpoint)) {
      evalBoolean(breakpointCondition, new BooleanEvaluateCallback() {
        @Override
        public void evaluated(boolean result) {
          if (result) {
            onBreakpointReached(breakpoint, suspendContext);
          }
          else {
            getSession().resume();
          }
        }

        @Override
        public void errorOccurred() {
          onBreakpointReached(breakpoint, suspendContext);
        }
      });
    }
    else {
      onBreakpointReached(breakpoint, suspendContext);
    }
  }

  private void onBreakpointReached(@NotNull final XBreakpoint<? extends XBreakpointProperties> breakpoint,
                                   @NotNull final PhpSuspendContext suspendContext) {
    // The log expression is evaluated before the stop is reported; on failure a "cannot evaluate"
    // message containing the expression text is logged in its place.
    final XExpression expression = breakpoint.getLogExpressionObject();
    final String logExpression = expression == null ? null : expression.getExpression();
    if (logExpression != null) {
      evalString(logExpression, new StringEvaluateCallback() {
        @Override
        public void evaluated(@NotNull String result) {
          onBreakpointReached(breakpoint, result, suspendContext);
        }

        @Override
        public void errorOccurred() {
          onBreakpointReached(breakpoint, PhpBundle.message("debug.error.cannot.evaluate.expression0", logExpression), suspendContext);
        }
      });
    }
    else {
      onBreakpointReached(breakpoint, null, suspendContext);
    }
  }

  private void onBreakpointReached(@NotNull XBreakpoint<? extends XBreakpointProperties> breakpoint,
                                   @Nullable String evaluatedLogExpression,
                                   @NotNull PhpSuspendContext suspendContext) {
    // breakpointReached returns false when the session decides not to suspend, for example for a
    // breakpoint that only logs, and the script is then resumed.
    if (!getSession().breakpointReached(breakpoint, evaluatedLogExpression, suspendContext)) {
      getSession().resume();
    }
  }

  protected final boolean isConditionalBreakpointSupported(XBreakpoint<? extends XBreakpointProperties> breakpoint) {
    return myDriver.isConditionalBreakpointSupported(breakpoint);
  }

  @NotNull
  public final PhpLineBreakpointHandler getLineBreakpointHandler() {
    return myBreakpointHandler;
  }

  @NotNull
  public PhpExceptionBreakpointHandler<PhpDebugProcess> getExceptionBreakpointHandler() {
    return myExceptionBreakpointHandler;
  }

  @NotNull
  public PhpMethodBreakpointRegistrationHandler<PhpDebugProcess, XBreakpoint<PhpMethodBreakpointProperties>> getMethodBreakpointHandler() {
    return myMethodBreakpointHandler;
  }

  @NotNull
  public PhpMethodBreakpointRegistrationHandler<PhpDebugProcess, XLineBreakpoint<PhpMethodBreakpointProperties>> getLineMethodBreakpointHandler() {
    return myLineMethodBreakpointHandler;
  }

  public final void onCannotFindPathMapper(@NotNull final XCompositeNode node, @NotNull Runnable reloader) {
    myStrategy.onCannotFindPathMapper(node, reloader);
  }

  public final void onCannotFindLocalPath(@NotNull final XCompositeNode node, @NotNull final String remoteFilePath,
                                          @NotNull Runnable reloader) {
    myStrategy.onCannotFindLocalPath(node, remoteFilePath, reloader);
  }

  public final void onCannotFindLocalFile(@NotNull final XCompositeNode node, @NotNull final String remoteFilePath,
                                          @NotNull final String localPath, @NotNull Runnable reloader) {
    myStrategy.onCannotFindLocalFile(node, remoteFilePath, localPath, reloader);
  }

  public void onScriptOutsideProject(@NotNull final XCompositeNode node, @NotNull final String remoteFilePath,
                                     @NotNull final VirtualFile localFile, @NotNull Runnable reloader) {
    myStrategy.onScriptOutsideProject(node, remoteFilePath, localFile, reloader);
  }

  public final void evalBoolean(@NotNull String booleanExpression,
                                @NotNull final BooleanEvaluateCallback callback) {
    final String encoding = PhpDebugUtil.getDebugOutputEncoding(getSession().getProject());

    final S connection = getConnection();
    if (connection == null) {
      callback.errorOccurred();
      return;
    }

    connection.evalBoolean(booleanExpression, encoding, callback);
  }

  public final void evalString(@NotNull String expression,
                               @NotNull final StringEvaluateCallback callback) {
    // The expression is first checked by parsing it inside a read action; if it fails the check,
    // the callback reports an error without contacting the remote side.
    if (!ReadAction.compute(() -> isValidToStringArgument(expression))) {
      callback.errorOccurred();
      return;
    }

    final String encoding = PhpDebugUtil.getDebugOutputEncoding(getSession().getProject());

    final S connection = getConnection();
    if (connection == null) {
      callback.errorOccurred();
      return;
    }

    connection.evalString(expression, encoding, callback);
  }

  private boolean isValidToStringArgument(String expression) {
    // Builds an in-memory PHP file from the connection's to-string wrapping of the expression. The
    // expression is valid only if the first unary expression found has an operand and that operand
    // contains no parse error element.
    PsiFile fragment = PsiManager.getInstance(getSession().getProject()).findFile(
      new LightVirtualFile("fragment." + PhpFileType.INSTANCE.getDefaultExtension(), "<?php " + XdebugConnection.getToStringExpression(expression) + ";")
    );

    UnaryExpression castExpression = PsiTreeUtil.findChildOfType(fragment, UnaryExpression.class);
    PhpPsiElement value = castExpression != null ? castExpression.getValue() : null;
    return value != null && PsiTreeUtil.findChildOfType(value, PsiErrorElement.class) == null;
  }

  @Nullable
  @Override
  public XSmartStepIntoHandler<?> getSmartStepIntoHandler() {
    return mySmartStepIntoHandler;
  }

  @Nullable
  public PhpSmartStepIntoState getSmartStepIntoState() {
    return mySmartStepIntoState;
  }

  /**
   * True from startSmartStepInto until stopSmartStepInto clears the state.
   */
  public boolean isProcessingSmartStepInto() {
    return mySmartStepIntoState != null;
  }

  @Override
  public final void runToPosition(@NotNull final XSourcePosition xSourcePosition, @Nullable final XSuspendContext context) {
    // Set to RESUME so that the stop at the temporary breakpoint goes through the line-breakpoint
    // matching in onReady.
    myLastStepCommand = PhpStepCommand.RESUME;

    final PhpPathMapper pathMapper = getPathMapper();
    // A missing path mapper, remote path or connection reduces run-to-position to a plain resume.
    if (pathMapper == null) {
      getSession().resume();
      return;
    }

    final VirtualFile file = xSourcePosition.getFile();
    final String remoteFilePath = pathMapper.getRemoteFilePath(file);
    if (remoteFilePath == null) {
      getSession().resume();
      return;
    }

    final S connection = getConnection();
    if (connection == null) {
      getSession().resume();
      return;
    }

    // The zero-based editor line is passed unchanged, with no condition and an empty encoding. The
    // script is resumed whether or not registration succeeds.
    myDriver.registerBreakpoint(connection, remoteFilePath, xSourcePosition.getLine(), null, "",
                                new RegisterBreakpointCallback() {
                                  @Override
                                  public void registered(@NotNull String breakpointId) {
                                    // The id is stored before resuming so that the next onReady
                                    // call can remove the breakpoint.
                                    myTemporaryBreakpointId = breakpointId;
                                    getSession().resume();
                                  }

                                  @Override
                                  public void errorOccurred(@Nullable String errorMessage) {
                                    getSession().resume();
                                  }
                                });
  }

  public final void startSmartStepInto(final int callLine, final int lastLine, @Nullable Set<String> localNames, final String @NotNull ... variants) {
    myLastStepCommand = PhpStepCommand.STEP_INTO;
    mySmartStepIntoState = new PhpSmartStepIntoState(localNames, variants, callLine + 1, lastLine + 1);
    // The driver is started after the state is set, so the driver can read that state through this
    // process.
    myDriver.startSmartStepInto(this);
  }

  public void stopSmartStepInto(boolean methodWasExecuted) {
    if (!methodWasExecuted) {
      PhpDebugUtil.NOTIFICATION_GROUP.createNotification(
        PhpBundle.message("debug.process.smart.step.into.function.was.not.executed"), MessageType.WARNING)
        .notify(getSession().getProject());
    }
    // The state is cleared in both cases; a warning is shown first when the chosen function never
    // ran.
    mySmartStepIntoState = null;
  }

  private void startStepOver(@Nullable final XSuspendContext context, boolean autoStep) {
    final S connection = getConnection();
    // With no connection nothing is sent and the last step command keeps its old value.
    if (connection == null) {
      return;
    }

    // AUTO_STEP_OVER marks the steps that onReady issues itself, so the next stop is checked for a
    // method breakpoint by function name.
    if (autoStep) {
      myLastStepCommand = PhpStepCommand.AUTO_STEP_OVER;
    }
    else {
      myLastStepCommand = PhpStepCommand.STEP_OVER;
    }

    myDriver.startStepOver(connection);
  }

  @Override
  public final void startStepOver(@Nullable final XSuspendContext context) {
    startStepOver(context, false);
  }

  @Override
  public void startForceStepInto(@Nullable XSuspendContext context) {
    final S connection = getConnection();
    if (connection == null) {
      return;
    }
    myLastStepCommand = PhpStepCommand.STEP_INTO;
    myDriver.startStepInto(connection);
  }

  @Override
  public final void startStepInto(@Nullable final XSuspendContext context) {
    final S connection = getConnection();
    if (connection == null) {
      return;
    }

    myLastStepCommand = PhpStepCommand.STEP_INTO;

    final XDebugSession xDebugSession = getSession();
    if (xDebugSession != null) {
      final PhpStepFiltersConfiguration config = PhpStepFiltersConfiguration.getInstance(xDebugSession.getProject());
      final PhpStepFiltersConfiguration.State state = config.getState();
      // Filtered stepping is used only when the step-filter configuration holds something to skip;
      // otherwise a plain step-into is sent.
      if (state == null || state.isNothingToSkip()) {
        myDriver.startStepInto(connection);
      }
      else {
        myDriver.startFilteredStepInto(this, connection, state);
      }
    }
  }

  @Override
  public final void startStepOut(@Nullable final XSuspendContext context) {
    final S connection = getConnection();
    if (connection == null) {
      return;
    }

    myLastStepCommand = PhpStepCommand.STEP_OUT;

    myDriver.startStepOut(connection);
  }

  @Override
  public final void stop() {
    final S connection = getConnection();
    if (connection == null) {
      return;
    }

    myDriver.stop(connection);
  }

  @Override
  public final void resume(@Nullable final XSuspendContext context) {
    final S connection = getConnection();
    if (connection == null) {
      return;
    }

    // Recording RESUME lets onReady attribute the next stop to line breakpoints.
    myLastStepCommand = PhpStepCommand.RESUME;

    myDriver.resume(connection);
  }

  public final void registerAdditionalActions(@NotNull DefaultActionGroup leftToolbar,
                                              @NotNull DefaultActionGroup topToolbar,
                                              @NotNull DefaultActionGroup settings) {
    myDriver.registerAdditionalActions(leftToolbar, topToolbar, this);
  }

  @Override
  public final XValueMarkerProvider<?, ?> createValueMarkerProvider() {
    return myDriver.createValueMarkerProvider();
  }

  @Override
  public final @NotNull String getSessionIdName() {
    return myDriver.getSessionIdName();
  }

  @Override
  public @NotNull List<? extends AnAction> getAdditionalBreakpointPopupMenuActions(@NotNull XLineBreakpoint<XBreakpointProperties> breakpoint) {
    return myStrategy.getAdditionalBreakpointPopupMenuActions(breakpoint);
  }

  public boolean isExternalStdoutEnabled() {
    return myExternalStdoutConsole != null;
  }

  public void printExternalStdout(@NotNull String data) {
    if (myExternalStdoutConsole != null) {
      myExternalStdoutConsole.print(data, ConsoleViewContentType.NORMAL_OUTPUT);
    }
  }

  @Override
  public @NotNull ExecutionConsole createConsole() {
    // A console given to the constructor takes priority. Otherwise the interactive PHP console is
    // built, unless the project is already disposed, in which case the default console is used.
    if (myConsole != null) {
      return myConsole;
    }
    XDebugSession session = getSession();
    ExecutionConsole result = !session.getProject().isDisposed() ? createInteractiveConsole(session) : super.createConsole();
    return result;
  }

  @NotNull
  private ExecutionConsole createInteractiveConsole(@NotNull XDebugSession session) {
    XDebugProcess process = session.getDebugProcess();
    PhpDebuggerConsoleExecuteActionHandler executeActionHandler = new PhpDebuggerConsoleExecuteActionHandler(process);
    ProcessHandler handler = process.getProcessHandler();
    // Input typed into the console is parsed as a multi-line PHP expression fragment whose context
    // element comes from the session's current position. Lines are executed through the debugger
    // execute-action handler.
    LanguageConsoleView consoleView = new LanguageConsoleBuilder()
      .processHandler(handler)
      .initActions(executeActionHandler, "php-debugger-repl")
      .oneLineInput(false)
      .psiFileFactory((file, currentProject) -> {
        // If the project was disposed meanwhile, the default project is used so that the fragment
        // can still be created.
        Project project = currentProject.isDisposed() ? ProjectManager.getInstance().getDefaultProject() : currentProject;
        PsiElement context =
          PhpDebuggerEditorsProvider.getContextElement(project, session.getCurrentPosition());
        return new PhpExpressionCodeFragmentImpl(project, file, PhpElementTypes.CODE_FRAGMENT, context, true);
      })
      .processInputStateKey("php.debugger.console.stdin")
      .build(session.getProject(), PhpLanguage.INSTANCE);
    // With a path mapper available, message filters are added to the console using that mapper.
    PhpPathMapper mapper = myStrategy.getPathMapper();
    if (mapper != null) {
      PhpExecutionUtil.addMessageFilters(session.getProject(), consoleView, mapper);
    }
    // Marks the console's file so that the editors provider can recognize input coming from the
    // interactive console.
    consoleView.getVirtualFile().putUserData(PhpDebuggerEditorsProvider.PHP_INTERACTIVE_CONSOLE, true);
    // When the debugged process ends, the listener removes itself and the console becomes
    // read-only on the event dispatch thread, unless the project is gone by then.
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        handler.removeProcessListener(this);
        AppUIUtil.invokeOnEdt(() -> {
          if (consoleView.getProject().isDisposed()) return;
          consoleView.setEditable(false);
        });
      }
    });
    // The console is disposed together with this process.
    Disposer.register(this, consoleView);
    return consoleView;
  }

  public final void registerMethodBreakpoint(final PhpMethodBreakpointProperties properties, final RegisterBreakpointCallback callback) {
    // If the driver cannot handle method breakpoints, a warning notification is shown and the
    // callback is never invoked.
    if (!myDriver.isMethodBreakpointSupported()) {
      PhpDebugUtil.NOTIFICATION_GROUP.createNotification(PhpBundle.message("debug.php.method.breakpoint.dialog.title"),
                                                         MessageType.WARNING).notify(getSession().getProject());
      return;
    }

    final S connection = getConnection();
    if (connection == null) {
      callback.errorOccurred("disconnected");
      return;
    }

    myDriver.registerMethodBreakpoint(connection, properties, callback);
  }

  /**
   * Result of connection initialization: success carries a flag from the connection, and failure
   * carries a localized title and message for the warning.
   */
  public interface InitializeCallback {
    void initialized(boolean isJitMode);

    void errorOccurred(@NotNull @Nls String errorTitle, @NotNull @Nls String errorMessage);
  }

  public interface PathMappingsChangedCallback {
    void pathMappingsChanged();
  }

  /**
   * Callback for evalBoolean; errorOccurred is also used when there is no connection.
   */
  public interface BooleanEvaluateCallback {
    void evaluated(boolean result);

    void errorOccurred();
  }

  /**
   * Callback for evalString; errorOccurred also covers an expression that fails the local parse
   * check and a missing connection.
   */
  public interface StringEvaluateCallback {
    void evaluated(@NotNull String result);

    void errorOccurred();
  }

  /**
   * Callback for breakpoint registration; errorOccurred receives "disconnected" when no connection
   * exists.
   */
  public interface RegisterBreakpointCallback {
    void registered(@NotNull String breakpointId);

    void errorOccurred(@Nullable String errorMessage);
  }

  /**
   * Callback for breakpoint removal; onReady treats both outcomes the same way.
   */
  public interface UnregisterBreakpointCallback {
    void unregistered();

    void errorOccurred(@Nullable String errorMessage);
  }

  public interface ErrorOutputHandler {
    void onErrorOutput(@NotNull String errorText);
  }

  /**
   * Values for myLastStepCommand; AUTO_STEP_OVER is set only by onReady's own step-over for method
   * breakpoints.
   */
  private enum PhpStepCommand {
    STEP_INTO,
    STEP_OVER,
    STEP_OUT, RESUME,
    AUTO_STEP_OVER
  }
}
