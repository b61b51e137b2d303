/*
 * Adapts the shared PHP debug driver contract to the Zend Debugger protocol: each debugger action
 * becomes a request message sent on a ZendDebuggerConnection, and anonymous response or input
 * handlers turn replies back into callbacks on the PhpDebugProcess. One shared instance serves
 * every session and keeps no per-session fields, so all state is read from the connection or
 * process passed in. At a stop, onReady fetches the call stack and builds the suspend context.
 * Smart step into first records the current stack depth and steps in; onSmartStepInto then
 * compares the new depth and called function against the PhpSmartStepIntoState to step out, step
 * in again or stop. Conditional, exception and method breakpoints are reported as unsupported.
 */
package com.jetbrains.php.debug.zend.debugger;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.frame.XValueMarkerProvider;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.common.PhpDebugDriver;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.common.PhpMethodBreakpointProperties;
import com.jetbrains.php.debug.common.PhpStackFrame;
import com.jetbrains.php.debug.common.PhpSuspendContext;
import com.jetbrains.php.debug.common.smartStepInto.PhpSmartStepIntoState;
import com.jetbrains.php.debug.connection.ConnectionStatus;
import com.jetbrains.php.debug.connection.InputHandler;
import com.jetbrains.php.debug.connection.PhpDebugPathExtractor;
import com.jetbrains.php.debug.stepFilters.PhpStepFiltersConfiguration;
import com.jetbrains.php.debug.zend.ZendDebugUtil;
import com.jetbrains.php.debug.zend.connection.ZendDebuggerConnection;
import com.jetbrains.php.debug.zend.handlers.GetFileContentFastNotificationHandler;
import com.jetbrains.php.debug.zend.handlers.GetFileContentNotificationHandler;
import com.jetbrains.php.debug.zend.handlers.ReadyNotificationHandler;
import com.jetbrains.php.debug.zend.handlers.ScriptEndNotificationHandler;
import com.jetbrains.php.debug.zend.handlers.ZendDebuggerResponseHandler;
import com.jetbrains.php.debug.zend.messages.AddBreakpointResponse;
import com.jetbrains.php.debug.zend.messages.AddLineBreakpointRequest;
import com.jetbrains.php.debug.zend.messages.ContinueProcessFileNotification;
import com.jetbrains.php.debug.zend.messages.DeleteBreakpointRequest;
import com.jetbrains.php.debug.zend.messages.DeleteBreakpointResponse;
import com.jetbrains.php.debug.zend.messages.GetCallStackRequest;
import com.jetbrains.php.debug.zend.messages.GetCallStackResponse;
import com.jetbrains.php.debug.zend.messages.GetFileContentFastNotification;
import com.jetbrains.php.debug.zend.messages.GetFileContentNotification;
import com.jetbrains.php.debug.zend.messages.GoRequest;
import com.jetbrains.php.debug.zend.messages.OutputNotification;
import com.jetbrains.php.debug.zend.messages.PhpErrorNotification;
import com.jetbrains.php.debug.zend.messages.ReadyNotification;
import com.jetbrains.php.debug.zend.messages.ScriptEndNotification;
import com.jetbrains.php.debug.zend.messages.SessionCloseNotification;
import com.jetbrains.php.debug.zend.messages.StartProcessFileNotification;
import com.jetbrains.php.debug.zend.messages.StartRequest;
import com.jetbrains.php.debug.zend.messages.StepIntoRequest;
import com.jetbrains.php.debug.zend.messages.StepOutRequest;
import com.jetbrains.php.debug.zend.messages.StepOverRequest;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless driver; the final class and private constructor leave INSTANCE as the only object.
 */
public final class ZendDebuggerDriver extends PhpDebugDriver<ZendDebuggerConnection> {

  public static final ZendDebuggerDriver INSTANCE = new ZendDebuggerDriver();

  private ZendDebuggerDriver() {
  }

  @Override
  @NotNull
  public String getSessionIdName() {
    return "session id";
  }

  @Override
  public boolean isConditionalBreakpointSupported(XBreakpoint<? extends XBreakpointProperties> breakpoint) {
    // Returns false for every breakpoint, so registerBreakpoint never has to send a condition and
    // ignores its condition argument.
    return false;
  }

  @Override
  public boolean isExceptionalBreakpointSupported() {
    return false;
  }

  @Override
  public boolean isMethodBreakpointSupported() {
    return false;
  }

  @Override
  public void registerBreakpoint(@NotNull ZendDebuggerConnection connection,
                                 @NotNull String remoteFilePath,
                                 final int line,
                                 @Nullable String condition,
                                 @NotNull String encoding,
                                 @NotNull final PhpDebugProcess.RegisterBreakpointCallback callback) {

    connection.send(new AddLineBreakpointRequest(remoteFilePath, line + 1), new ZendDebuggerResponseHandler<AddBreakpointResponse>() {
      public void onSuccessResponse(@NotNull final AddBreakpointResponse message) {
        callback.registered(String.valueOf(message.getBreakpointId()));
      }

      public void onErrorResponse(@NotNull final AddBreakpointResponse message) {
        callback.errorOccurred("Cannot add breakpoint");
      }
    });

  }

  @Override
  public void registerMethodBreakpoint(@NotNull ZendDebuggerConnection connection,
                                       @NotNull PhpMethodBreakpointProperties properties,
                                       @NotNull PhpDebugProcess.RegisterBreakpointCallback callback) {
    // Method breakpoints are always rejected with a localized message, in line with
    // isMethodBreakpointSupported returning false.
    callback.errorOccurred(PhpBundle.message("debug.php.method.breakpoint.zend.not.supported"));
  }

  @Override
  public void registerExceptionBreakpoint(@NotNull ZendDebuggerConnection connection,
                                          @NotNull String exception,
                                          @NotNull PhpDebugProcess.RegisterBreakpointCallback callback) {
    // Exception breakpoints are likewise always rejected through the callback; nothing is sent on
    // the connection.
    callback.errorOccurred(PhpBundle.message("debug.php.exception.breakpoint.zend.not.supported"));
  }

  @Override
  public void unregisterBreakpoint(@NotNull ZendDebuggerConnection connection,
                                   @NotNull String breakpointId,
                                   @NotNull final PhpDebugProcess.UnregisterBreakpointCallback callback) {
    // Integer.parseInt throws NumberFormatException on a non-numeric id. Ids produced by
    // registerBreakpoint come from String.valueOf of an int, so they round-trip.
    final int id = Integer.parseInt(breakpointId);
    connection.send(new DeleteBreakpointRequest(id), new ZendDebuggerResponseHandler<DeleteBreakpointResponse>() {
      public void onSuccessResponse(@NotNull final DeleteBreakpointResponse message) {
        callback.unregistered();
      }

      public void onErrorResponse(@NotNull final DeleteBreakpointResponse message) {
        callback.errorOccurred("Cannot remote breakpoint");
      }
    });
  }

  @Override
  public void registerAdditionalActions(@NotNull DefaultActionGroup leftToolbar,
                                        @NotNull DefaultActionGroup topToolbar,
                                        @NotNull PhpDebugProcess process) {
    // Only the top toolbar gains an action, looked up by its id; the left toolbar is left as
    // passed.
    topToolbar.add(ActionManager.getInstance().getAction("PhpDebugHideEmptySuperGlobals"));
  }

  @Override
  public XValueMarkerProvider<ZendDebuggerValue, String> createValueMarkerProvider() {
    // Returns null, so this driver supplies no value markers.
    return null;
  }

  @Override
  public void registerHandlers(@NotNull final PhpDebugProcess<ZendDebuggerConnection> debugProcess) {
    final ZendDebuggerConnection connection = debugProcess.getConnection();
    // Without a connection no handlers are registered and the method returns silently.
    if (connection == null) {
      return;
    }

    connection.registerClassHandler(ReadyNotification.class, new ReadyNotificationHandler(debugProcess));

    connection.registerClassHandler(GetFileContentNotification.class, new GetFileContentNotificationHandler(debugProcess));

    connection.registerClassHandler(GetFileContentFastNotification.class, new GetFileContentFastNotificationHandler(debugProcess));

    // Unlike the other handlers, the script-end handler is built from the connection rather than
    // the debug process.
    connection.registerClassHandler(ScriptEndNotification.class, new ScriptEndNotificationHandler(connection));

    // Each StartProcessFileNotification is answered at once with a
    // ContinueProcessFileNotification, sent without a reply handler.
    connection.registerClassHandler(StartProcessFileNotification.class, new InputHandler<StartProcessFileNotification>() {
      @Override
      public void onResponse(@NotNull final StartProcessFileNotification message) {
        // Let the debugger continue processing the file.
        connection.send(new ContinueProcessFileNotification());
      }
    });
  }


  @Override
  public void registerErrorOutputHandler(@NotNull PhpDebugProcess<ZendDebuggerConnection> debugProcess,
                                         @NotNull final PhpDebugProcess.ErrorOutputHandler handler) {

    final ZendDebuggerConnection connection = debugProcess.getConnection();
    // Unlike registerHandlers, a missing connection is not tolerated here; with assertions
    // disabled it fails with a NullPointerException on the next line.
    assert connection != null;
    connection.registerClassHandler(PhpErrorNotification.class, new InputHandler<PhpErrorNotification>() {
      @Override
      public void onResponse(@NotNull final PhpErrorNotification message) {
        final String errorText = message.getText();
        final String filename = message.getFilename();
        final int lineNumber = message.getLineNumber();
        // The numeric error type is mapped to a readable name, and the line number is turned into
        // a string before both fill the console error format.
        String errorName = ZendDebugUtil.getErrorName(message.getErrorType());
        handler.onErrorOutput(PhpBundle.message("debug.process.console.error.format", errorName, errorText, filename,
                                                String.valueOf(lineNumber)));
      }
    });
  }


  @Override
  public void startStepOver(@NotNull ZendDebuggerConnection connection) {
    // Step requests carry a null response handler, so this method does not wait for any reply.
    connection.send(new StepOverRequest(), null);
  }

  @Override
  public void startStepInto(@NotNull ZendDebuggerConnection connection) {
    connection.send(new StepIntoRequest(), null);
  }

  @Override
  public void startFilteredStepInto(@NotNull PhpDebugProcess<ZendDebuggerConnection> debugProcess,
                                    @NotNull ZendDebuggerConnection connection,
                                    @NotNull PhpStepFiltersConfiguration.State state) {
    // The step filter state is not consulted; a filtered step into is sent as a plain step into.
    startStepInto(connection);
  }

  @Override
  public void startSmartStepInto(@NotNull final PhpDebugProcess<ZendDebuggerConnection> debugProcess) {
    final ZendDebuggerConnection connection = debugProcess.getConnection();
    if (connection != null) {
      // Asks for the call stack first so the starting depth is known before stepping. For example,
      // a 3-frame stack stores initial depth 3, and every later stop is compared with it.
      connection.send(new GetCallStackRequest(), new ZendDebuggerResponseHandler<GetCallStackResponse>() {
        @Override
        public void onSuccessResponse(@NotNull GetCallStackResponse message) {
          final List<GetCallStackResponse.StackFrame> frames = message.getStackFrames();
          final int depth = frames.size();
          final PhpSmartStepIntoState state = debugProcess.getSmartStepIntoState();
          // The caller must have created the smart step into state on the process before calling
          // this method.
          assert state != null;
          state.setInitialDepth(depth);
          // The qualified this reaches the driver's own startStepInto from inside the anonymous
          // handler.
          ZendDebuggerDriver.this.startStepInto(connection);
        }
      });
    }
  }

  /**
   * Evaluates get_class($this) in the stopped script so the target check can use the current
   * class. If the evaluation fails, the check still runs with a null class name.
   */
  public static void onSmartStepInto(@NotNull final PhpDebugProcess<ZendDebuggerConnection> debugProcess,
                                     @NotNull final String fileName,
                                     final int currentLine) {
    final ZendDebuggerConnection connection = debugProcess.getConnection();
    if (connection != null) {
      debugProcess.evalString("get_class($this)", new PhpDebugProcess.StringEvaluateCallback() {
        @Override
        public void evaluated(@NotNull String result) {
          handleSmartStepInto(debugProcess, result, fileName, currentLine, connection);
        }

        @Override
        public void errorOccurred() {
          handleSmartStepInto(debugProcess, null, fileName, currentLine, connection);
        }
      });
    }
  }

  /**
   * Decides the next move after each stop during smart step into, using a fresh call stack
   * compared against the state's recorded depth and start line.
   */
  private static void handleSmartStepInto(@NotNull final PhpDebugProcess<ZendDebuggerConnection> debugProcess,
                                          @Nullable final String className,
                                          @NotNull final String fileName,
                                          final int currentLine,
                                          @NotNull final ZendDebuggerConnection connection) {
    final PhpSmartStepIntoState state = debugProcess.getSmartStepIntoState();
    assert state != null;
    connection.send(new GetCallStackRequest(), new ZendDebuggerResponseHandler<GetCallStackResponse>() {
      @Override
      public void onSuccessResponse(@NotNull GetCallStackResponse message) {
        final List<GetCallStackResponse.StackFrame> frames = message.getStackFrames();
        assert !frames.isEmpty();
        final int depth = frames.size();
        // With initial depth 3, a stack of 4 means a call was entered. If the innermost function
        // matches the target, stepping stops as reached; otherwise a step out returns to the
        // caller. At depth 3 or less, a stop still on the start depth and line steps in again. Any
        // other stop ends the search as not reached.
        if (depth > state.getInitialDepth()) {
          // The last list entry is the innermost frame, the same ordering that onReady relies on.
          final GetCallStackResponse.StackFrame firstFrame = frames.get(frames.size() - 1);
          final String name = firstFrame.getCalledFunctionName();
          if (state.isTargetFunctionReached(className, name)) {
            stopSmartStepInto(true);
          }
          else {
            connection.send(new StepOutRequest(), null);
          }
        }
        else if (state.isOnStartPosition(depth, currentLine)) {
          connection.send(new StepIntoRequest(), null);
        }
        else {
          stopSmartStepInto(false);
        }
      }

      // Ends smart stepping on the process, then runs onReady so the suspend context is built for
      // the current stop.
      private void stopSmartStepInto(boolean functionAchieved) {
        debugProcess.stopSmartStepInto(functionAchieved);
        onReady(debugProcess, fileName, currentLine);
      }
    });
  }

  @Override
  public void startStepOut(@NotNull ZendDebuggerConnection connection) {
    connection.send(new StepOutRequest(), null);
  }

  @Override
  public void resume(@NotNull ZendDebuggerConnection connection) {
    connection.send(new GoRequest(), null);
  }

  @Override
  public void stop(@NotNull ZendDebuggerConnection connection) {
    // The close notice is only sent while connected; the connection is stopped on any status, so
    // one not yet connected ends as soon as it starts.
    if (connection.getStatus() == ConnectionStatus.CONNECTED) {
      connection.send(new SessionCloseNotification());
    }
    connection.stop();
  }

  @Override
  public void start(@NotNull PhpDebugProcess<ZendDebuggerConnection> debugProcess) {
    final ZendDebuggerConnection connection = debugProcess.getConnection();
    if (connection == null) {
      return;
    }

    // The start request has no reply handler; later traffic arrives through the class handlers
    // registered in registerHandlers.
    connection.send(new StartRequest(), null);
  }

  /**
   * Handles a stop at the given remote file and line: logs it, logs the mapped local path when a
   * mapper exists, then builds stack frames from a fresh call stack reply.
   */
  public static void onReady(@NotNull final PhpDebugProcess<ZendDebuggerConnection> debugProcess,
                             @NotNull final String remoteFileName,
                             final int lineNumber) {
    debugProcess.log(PhpBundle.message("debug.log.stop", remoteFileName, lineNumber));

    PhpPathMapper pathMapper = debugProcess.getPathMapper();
    if (pathMapper != null) {
      // The local path is only written to the log here; frames keep the remote file name.
      String localPath = pathMapper.getLocalPath(remoteFileName);
      debugProcess.log(PhpBundle.message("debug.log.path.mapping.remote.local", remoteFileName, localPath));
    }

    final ZendDebuggerConnection connection = debugProcess.getConnection();
    if (connection == null) {
      return;
    }

    connection.send(new GetCallStackRequest(), new ZendDebuggerResponseHandler<GetCallStackResponse>() {
      @Override
      public void onSuccessResponse(@NotNull GetCallStackResponse message) {

        final List<GetCallStackResponse.StackFrame> stackFrames = message.getStackFrames();
        final int stackFramesSize = stackFrames.size();

        assert stackFramesSize > 0;
        List<PhpStackFrame> zendStackFrames = new ArrayList<>();

        // The innermost frame takes its file and line from this method's arguments, while its
        // function name and parameters come from the last stack entry.
        final GetCallStackResponse.StackFrame topStackFrame = stackFrames.get(stackFramesSize - 1);
        // Reloading any frame reruns onReady with the same file and line, which requests the call
        // stack again.
        Runnable reloader = () -> onReady(debugProcess, remoteFileName, lineNumber);
        zendStackFrames.add(
          new ZendDebuggerStackFrame(
            debugProcess,
            0,
            stackFramesSize,
            remoteFileName,
            lineNumber,
            topStackFrame.getCalledFunctionName(),
            topStackFrame.getParameters(),
            reloader));

        debugProcess.log(
          PhpBundle.message(
            "debug.log.stack.frame",
            remoteFileName,
            lineNumber,
            topStackFrame.getCalledFunctionName()));


        // Walks outward from the innermost frame. With 3 entries, i=1 takes its location from
        // entry 2's caller fields and its parameters from entry 1, at depth 1. Then i=0 uses entry
        // 1's caller fields and entry 0's parameters, at depth 2.
        for (int i = stackFramesSize - 2; i > -1; i--) {
          final GetCallStackResponse.StackFrame stackFrame = stackFrames.get(i + 1);
          final String callerFileName = stackFrame.getCallerFileName();
          final int callerLineNumber = stackFrame.getCallerLineNumber();
          final String callerFunctionName = stackFrame.getCallerFunctionName();
          final int depth = stackFramesSize - i - 1;

          debugProcess.log(PhpBundle.message("debug.log.stack.frame", callerFileName, callerLineNumber, callerFunctionName));

          zendStackFrames.add(new ZendDebuggerStackFrame(debugProcess, depth, stackFramesSize, callerFileName, callerLineNumber,
                                                         callerFunctionName, stackFrames.get(i).getParameters(), reloader));
        }

        // The frame list is ordered innermost first at depth 0, matching the depth numbers given
        // to each frame.
        debugProcess.onReady(new PhpSuspendContext(zendStackFrames), null);
      }
    });
  }

  /**
   * A static variant of the error handler that prints through the process's error output instead
   * of a supplied handler, using the same message format.
   */
  public static void registerErrorOutputHandler(@NotNull final PhpDebugProcess<? extends ZendDebuggerConnection> debugProcess) {
    final ZendDebuggerConnection connection = debugProcess.getConnection();
    assert connection != null;
    connection.registerClassHandler(PhpErrorNotification.class, new InputHandler<PhpErrorNotification>() {
      @Override
      public void onResponse(@NotNull final PhpErrorNotification message) {
        final String errorText = message.getText();
        final String filename = message.getFilename();
        final int lineNumber = message.getLineNumber();
        final String errorName = ZendDebugUtil.getErrorName(message.getErrorType());
        debugProcess.printErrorOutput(PhpBundle.message("debug.process.console.error.format", errorName, errorText, filename,
                                                        String.valueOf(lineNumber)));
      }
    });
  }

  /**
   * Script output text is forwarded to the process unchanged.
   */
  public static void registerOutputHandler(@NotNull final PhpDebugProcess<? extends ZendDebuggerConnection> debugProcess) {
    final ZendDebuggerConnection connection = debugProcess.getConnection();
    assert connection != null;
    connection.registerClassHandler(OutputNotification.class, new InputHandler<OutputNotification>() {
      @Override
      public void onResponse(@NotNull final OutputNotification message) {
        debugProcess.printScriptOutput(message.getText());
      }
    });
  }

  @Override
  @NotNull
  public PhpDebugPathExtractor createPathFromUrlExtractor() {
    // A new extractor is returned on each call; it holds no state.
    return new ZendDebuggerPathExtractor();
  }

  private static class ZendDebuggerPathExtractor implements PhpDebugPathExtractor {
    @Override
    @NotNull
    public String extractPath(@NotNull String remoteFilePath) {
      // Remote paths are reported in URL form, so they are converted to plain paths before any
      // mapping.
      return PhpPathMapper.urlToPath(remoteFilePath);
    }
  }
}
