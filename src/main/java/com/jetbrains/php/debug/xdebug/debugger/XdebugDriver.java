/*
 * Translates the IDE's debugger requests for an Xdebug connection into DBGP messages and turns the
 * engine's replies and notifications back into session events: breakpoint registration, stepping,
 * resume, stop and detach. Every reply arrives asynchronously in a handler callback, so multi-step
 * operations chain requests: filtered and smart step-into each send a stack_get, then a step, then
 * another stack_get to decide whether to step again or stop. Every stop that suspends the session
 * goes through onBreak, which fetches the whole stack, builds the frames and hands a suspend
 * context to the process. The class is used through one shared instance, whose only mutable state
 * is the skip-list action reference set when toolbars are built. urlToPath and pathToUrl convert
 * between plain paths and the file, phar or dbgp URLs used on the wire.
 */
package com.jetbrains.php.debug.xdebug.debugger;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.frame.XValueMarkerProvider;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.common.PhpDebugDriver;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.common.PhpLineBreakpointType;
import com.jetbrains.php.debug.common.PhpMethodBreakpointProperties;
import com.jetbrains.php.debug.common.PhpStackFrame;
import com.jetbrains.php.debug.common.PhpSuspendContext;
import com.jetbrains.php.debug.common.smartStepInto.PhpSmartStepIntoState;
import com.jetbrains.php.debug.connection.InputHandler;
import com.jetbrains.php.debug.connection.PhpDebugPathExtractor;
import com.jetbrains.php.debug.stepFilters.PhpStepFiltersConfiguration;
import com.jetbrains.php.debug.xdebug.actions.XdebugAddMethodToSkipListAction;
import com.jetbrains.php.debug.xdebug.connection.XdebugConnection;
import com.jetbrains.php.debug.xdebug.dbgp.messages.BreakpointRemoveRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.BreakpointRemoveResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.BreakpointSetRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.BreakpointSetResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpBreakpointPosition;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpExceptionBreak;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpStatus;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DetachRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ErrorResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ExceptionBreakpointSetRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.LineBreakpointSetRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.MethodBreakpointSetRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.PhpErrorNotification;
import com.jetbrains.php.debug.xdebug.dbgp.messages.PhpResolvedBreakpointNotification;
import com.jetbrains.php.debug.xdebug.dbgp.messages.RunRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.StackGetRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.StackGetResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.StatusResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.StdoutNotification;
import com.jetbrains.php.debug.xdebug.dbgp.messages.StepIntoRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.StepOutRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.StepOverRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.StopRequest;
import com.jetbrains.php.debug.xdebug.dbgp.model.DbgpStackFrame;
import com.jetbrains.php.debug.xdebug.handlers.DbgpErrorNotificationHandler;
import com.jetbrains.php.debug.xdebug.handlers.DbgpResponseHandler;
import com.jetbrains.php.run.PhpRunUtil;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class XdebugDriver extends PhpDebugDriver<XdebugConnection> {
  private static final Logger LOG = Logger.getInstance(XdebugDriver.class);

  /**
   * The constructor is private, so every caller shares this instance and with it the
   * actionAddToSkipList field below.
   */
  public static final XdebugDriver INSTANCE = new XdebugDriver();

  /**
   * Set by registerAdditionalActions and rebound to the given process each time toolbars are
   * built, so it refers to the most recently built session's process.
   */
  XdebugAddMethodToSkipListAction actionAddToSkipList;

  private XdebugDriver() {
  }

  @Override
  public @NotNull String getSessionIdName() {
    return "ide key";
  }

  @Override
  public boolean isConditionalBreakpointSupported(XBreakpoint<? extends XBreakpointProperties> breakpoint) {
    // Conditions are accepted only for PHP line breakpoints; exception and method breakpoints are
    // always sent without a condition.
    return breakpoint.getType() instanceof PhpLineBreakpointType;
  }

  @Override
  public boolean isExceptionalBreakpointSupported() {
    return true;
  }

  @Override
  public boolean isMethodBreakpointSupported() {
    return true;
  }

  @Override
  public void registerBreakpoint(@NotNull XdebugConnection connection,
                                 @NotNull String remoteFilePath,
                                 int line,
                                 @Nullable String condition,
                                 @NotNull String encoding,
                                 @NotNull PhpDebugProcess.RegisterBreakpointCallback callback) {
    String remoteFileUrl = pathToUrl(remoteFilePath);
    BreakpointSetRequest request;
    // With a condition the encoding is passed along with it; without one a plain line breakpoint
    // request is sent.
    if (condition != null) {
      request = new LineBreakpointSetRequest(remoteFileUrl, line, condition, encoding);
    }
    else {
      request = new LineBreakpointSetRequest(remoteFileUrl, line);
    }
    registerBreakpoint(connection, request, callback);
  }

  @Override
  public void registerExceptionBreakpoint(@NotNull XdebugConnection connection,
                                          @NotNull String exception,
                                          @NotNull PhpDebugProcess.RegisterBreakpointCallback callback) {
    ExceptionBreakpointSetRequest request = new ExceptionBreakpointSetRequest(exception);
    registerBreakpoint(connection, request, callback);
  }

  @Override
  public void registerMethodBreakpoint(@NotNull XdebugConnection connection,
                                       @NotNull PhpMethodBreakpointProperties properties,
                                       @NotNull PhpDebugProcess.RegisterBreakpointCallback callback) {
    MethodBreakpointSetRequest request = new MethodBreakpointSetRequest(properties.getFunctionFqn());
    registerBreakpoint(connection, request, callback);
  }

  /**
   * Shared by line, exception and method breakpoints: it sends the request and reports the
   * engine-assigned id through the callback, and that id is what unregisterBreakpoint later sends
   * back.
   */
  private static void registerBreakpoint(@NotNull XdebugConnection connection,
                                         @NotNull final BreakpointSetRequest request,
                                         @NotNull final PhpDebugProcess.RegisterBreakpointCallback callback) {
    connection.send(request, new DbgpResponseHandler<>() {
      @Override
      public void onSuccessResponse(@NotNull BreakpointSetResponse message) {
        String breakpointId = message.getBreakpointId();
        // An empty or missing id counts as a failure even though the engine answered successfully;
        // the user gets a generic message and the log records the engine version and the request.
        if (StringUtil.isNotEmpty(breakpointId)) {
          callback.registered(breakpointId);
        } else {
          callback.errorOccurred(PhpBundle.message("debug.php.breakpoint.failed.to.register"));
          var version = connection.getEngineVersion();
          LOG.error("Invalid 'breakpoint_set' response, breakpoint id is empty. Engine: " + (version == null ? "not detected" : version) +
                    "\n -> " + request);
        }
      }

      @Override
      public void onErrorResponse(final @NotNull ErrorResponse errorResponse) {
        // Engine errors pass their message straight through to the callback without logging.
        callback.errorOccurred(errorResponse.getErrorMessage());
      }
    });
  }

  @Override
  public void unregisterBreakpoint(@NotNull XdebugConnection connection,
                                   @NotNull String breakpointId,
                                   @NotNull PhpDebugProcess.UnregisterBreakpointCallback callback) {
    // The id must be one previously reported by registerBreakpoint's callback; success and error
    // are both forwarded to the callback.
    connection.send(new BreakpointRemoveRequest(breakpointId), new DbgpResponseHandler<>() {
      @Override
      public void onSuccessResponse(@NotNull BreakpointRemoveResponse message) {
        callback.unregistered();
      }

      @Override
      public void onErrorResponse(final @NotNull ErrorResponse errorResponse) {
        callback.errorOccurred(errorResponse.getErrorMessage());
      }
    });
  }

  @Override
  public void registerAdditionalActions(@NotNull DefaultActionGroup leftToolbar,
                                        @NotNull DefaultActionGroup topToolbar,
                                        @NotNull PhpDebugProcess<XdebugConnection> process) {
    // Both actions are looked up by id from the ActionManager and added to the top toolbar.
    topToolbar.add(ActionManager.getInstance().getAction("XdebugShowUserDefinedConstants"));
    topToolbar.add(ActionManager.getInstance().getAction("PhpDebugHideEmptySuperGlobals"));

    // The action instance belongs to the ActionManager, so setting the process here changes that
    // shared instance; the cast requires the id to map to an XdebugAddMethodToSkipListAction.
    actionAddToSkipList =
      (XdebugAddMethodToSkipListAction)ActionManager.getInstance().getAction("XdebugAddMethodToSkipListAction");
    actionAddToSkipList.setProcess(process);
    topToolbar.add(actionAddToSkipList);
  }

  @Override
  public XValueMarkerProvider<XdebugValue, String> createValueMarkerProvider() {
    // Values are marked by the address the engine reports; values with no address cannot be
    // marked, and values with the same address get the same marker.
    return new XValueMarkerProvider<>(XdebugValue.class) {
      @Override
      public boolean canMark(@NotNull XdebugValue value) {
        return value.getAddress() != null;
      }

      @Override
      public String getMarker(@NotNull XdebugValue value) {
        return value.getAddress();
      }
    };
  }

  @Override
  public void registerHandlers(@NotNull final PhpDebugProcess<XdebugConnection> debugProcess) {
    // Without a connection nothing is registered, so no status, stdout or resolved-breakpoint
    // messages will be handled for this process.
    final XdebugConnection connection = debugProcess.getConnection();
    if (connection == null) return;

    connection.registerClassHandler(StatusResponse.class, new InputHandler<>() {
      @Override
      public void onResponse(@NotNull StatusResponse message) {
        DbgpStatus status = message.getStatus();
        // The status is forwarded to the connection before anything else, so it sees every
        // transition, including those that only resume.
        connection.onDebugSessionStatusChanged(status);
        if (status == DbgpStatus.BREAK) {
          String url = message.getUrl();
          // A break with no file URL cannot be mapped to a source position, so an error is
          // reported and the session resumes instead of suspending.
          if (StringUtil.isEmpty(url)) {
            debugProcess.getSession().reportMessage(PhpBundle.message("debug.log.invalid.xdebug.message"), MessageType.ERROR);
            debugProcess.getSession().resume();
          }
          else {
            onBreak(debugProcess, url, message.getException(), message.getLineNumber());
          }
        }
        else if (status == DbgpStatus.STOPPING || status == DbgpStatus.STOPPED) {
          // The connection is read again from the process rather than using the captured one, and
          // may be null by now.
          XdebugConnection debugConnection = debugProcess.getConnection();
          // Detach only from engines of version 3 or newer
          if (debugConnection != null && debugConnection.getEngineVersion() != null && debugConnection.getEngineVersion().isOrGreaterThan(3)){
            detach(debugConnection);
          }

          debugProcess.getSession().resume();
        }
        else {
          // Any other status also resumes the session, so the session is suspended only on a break
          // with a URL.
          debugProcess.getSession().resume();
        }
      }
    });
    connection.registerClassHandler(StdoutNotification.class, new InputHandler<>() {
      @Override
      public void onResponse(@NotNull StdoutNotification message) {
        // Output is dropped unless external stdout is enabled; otherwise it is decoded with the
        // project's debug output encoding.
        if (!debugProcess.isExternalStdoutEnabled()) return;
        XDebugSession session = debugProcess.getSession();
        if (session != null) {
          debugProcess.printExternalStdout(message.getData(PhpDebugUtil.getDebugOutputEncoding(session.getProject())));
        }
      }
    });

    connection.registerClassHandler(PhpResolvedBreakpointNotification.class, new InputHandler<>() {
      @Override
      public void onResponse(@NotNull PhpResolvedBreakpointNotification message) {
        logResolvedBreakpoint(message);
        DbgpBreakpointPosition resolved = message.getPosition();
        // Only line positions go further; other resolved positions are just logged.
        if (!(resolved instanceof DbgpBreakpointPosition.DbgpLineBreakpointPosition)) {
          return;
        }
        String breakpointId = message.getBreakpointId();
        DbgpBreakpointPosition.DbgpLineBreakpointPosition linePosition = (DbgpBreakpointPosition.DbgpLineBreakpointPosition)resolved;
        if (isResolvedToAnotherLine(breakpointId, linePosition)) {
          debugProcess.getLineBreakpointHandler().registerResolvedBreakpoint(breakpointId, linePosition);
        }
      }

      private void logResolvedBreakpoint(@NotNull PhpResolvedBreakpointNotification message) {
        // The message is built only when trace logging is on, so there is no cost otherwise.
        if (LOG.isTraceEnabled()) {
          StringBuilder out = new StringBuilder();
          out.append("breakpoint with id=").append(message.getBreakpointId());
          out.append(" was ").append(message.isResolved() ? "resolved" : "not resolved");
          out.append(" (state=").append(message.getState());
          out.append(", type=").append(message.getType());
          if (StringUtil.isNotEmpty(message.getPresentation())) {
            out.append(", ").append(message.getPresentation());
          }
          out.append(")\n");
          LOG.trace(out.toString());
        }
      }

      // Returns true for an id the line breakpoint handler does not know, so such ids are also
      // registered; returns false when the known breakpoint has no source position.
      private boolean isResolvedToAnotherLine(@NotNull String breakpointId,
                                              DbgpBreakpointPosition.DbgpLineBreakpointPosition resolvedPosition) {
        XLineBreakpoint breakpoint = debugProcess.getLineBreakpointHandler().findBreakpointById(breakpointId);
        if (breakpoint == null) {
          return true;
        }
        XSourcePosition position = breakpoint.getSourcePosition();
        return position != null && position.getLine() != resolvedPosition.getLine();
      }
    });
  }

  @Override
  public void registerErrorOutputHandler(@NotNull PhpDebugProcess<XdebugConnection> debugProcess,
                                         @NotNull PhpDebugProcess.ErrorOutputHandler handler) {
    XdebugConnection connection = debugProcess.getConnection();
    // The connection must already exist when this is called; the error notifications are handled
    // by DbgpErrorNotificationHandler.
    assert connection != null;
    connection.registerClassHandler(PhpErrorNotification.class, new DbgpErrorNotificationHandler(debugProcess, handler));
  }

  @Override
  public void startStepOver(@NotNull XdebugConnection connection) {
    // No response handler is given here, so the reply is not handled by this method.
    connection.send(new StepOverRequest(), null);
  }

  @Override
  public void startStepInto(@NotNull XdebugConnection connection) {
    connection.send(new StepIntoRequest(), null);
  }

  @Override
  public void startFilteredStepInto(@NotNull final PhpDebugProcess<XdebugConnection> debugProcess,
                                    @NotNull final XdebugConnection connection,
                                    @NotNull final PhpStepFiltersConfiguration.State state) {
    // The stack returned by this first request is not read; the step-into is sent only after it
    // succeeds, and nothing is sent if it fails.
    connection.send(new StackGetRequest(), new DbgpResponseHandler<>() {
      @Override
      public void onSuccessResponse(@NotNull StackGetResponse message) {
        connection.send(new StepIntoRequest(), new DbgpResponseHandler<>() {
          @Override
          public void onSuccessResponse(@NotNull StatusResponse message) {
            // The filter check is started before the new status is passed to the connection.
            handleFilteredStepInto(debugProcess, connection, state);
            connection.onDebugSessionStatusChanged(message.getStatus());
          }
        });
      }
    });
  }

  @Override
  public void startSmartStepInto(@NotNull final PhpDebugProcess<XdebugConnection> debugProcess) {
    final XdebugConnection connection = debugProcess.getConnection();
    if (connection != null) {
      connection.send(new StackGetRequest(), new DbgpResponseHandler<>() {
        @Override
        public void onSuccessResponse(StackGetResponse message) {
          List<DbgpStackFrame> frames = message.getStackFrames();
          // The depth before stepping is saved, e.g. 3 frames; handleSmartStepInto later compares
          // the new depth against it.
          int depth = frames.size();
          PhpSmartStepIntoState state = debugProcess.getSmartStepIntoState();
          assert state != null;
          state.setInitialDepth(depth);
          connection.send(new StepIntoRequest(), new DbgpResponseHandler<>() {
            @Override
            public void onSuccessResponse(StatusResponse message) {
              handleSmartStepInto(debugProcess, connection);
              connection.onDebugSessionStatusChanged(message.getStatus());
            }
          });
        }
      });
    }
  }

  /**
   * Continues a smart step-into with a step over rather than a step into, then checks the new top
   * frame again through handleSmartStepInto.
   */
  public void smartStepInto(@NotNull final PhpDebugProcess<XdebugConnection> debugProcess, @NotNull final XdebugConnection connection) {
    connection.send(new StepOverRequest(), new DbgpResponseHandler<StatusResponse>() {
      @Override
      public void onSuccessResponse(@NotNull StatusResponse message) {
        handleSmartStepInto(debugProcess, connection);
        connection.onDebugSessionStatusChanged(message.getStatus());
      }
    });
  }

  private void handleFilteredStepInto(@NotNull final PhpDebugProcess<XdebugConnection> debugProcess,
                                      @NotNull final XdebugConnection connection,
                                      final PhpStepFiltersConfiguration.State state) {
    connection.send(new StackGetRequest(), new DbgpResponseHandler<>() {
      @Override
      public void onSuccessResponse(@NotNull StackGetResponse message) {
        List<DbgpStackFrame> frames = message.getStackFrames();
        // Frame 0 is the current frame; the assertion requires the engine to report at least one
        // frame while suspended.
        assert !frames.isEmpty();
        DbgpStackFrame firstFrame = frames.get(0);
        // A skipped frame restarts the whole cycle through startFilteredStepInto, so stepping goes
        // on until a frame outside the filters is reached, at the cost of three requests per
        // round.
        if (firstFrame != null && isSkipped(firstFrame, state, debugProcess)) {
          debugProcess.log(PhpBundle.message("PhpStepFilters.log.frame", firstFrame.functionName, firstFrame.getRemoteFileUrl()));
          startFilteredStepInto(debugProcess, connection, state);
        }
        else {
          stopFilteredStepInto();
        }
      }

      private void stopFilteredStepInto() {
        // The process leaves its stepping state first; then the current top frame is fetched and
        // reported as a normal break.
        debugProcess.stopSmartStepInto(true);
        connection.send(new StackGetRequest(), new DbgpResponseHandler<>() {
          @Override
          public void onSuccessResponse(@NotNull StackGetResponse message) {
            assert !message.getStackFrames().isEmpty();
            DbgpStackFrame dbgpStackFrame = message.getStackFrames().get(0);
            String remoteFileUrl = dbgpStackFrame.getRemoteFileUrl();
            int line = dbgpStackFrame.getLine();
            onBreak(debugProcess, remoteFileUrl, null, line);
          }

          @Override
          public void onErrorResponse(final @NotNull ErrorResponse errorResponse) {
            // If the stack cannot be read the session resumes rather than staying suspended with
            // no frames.
            debugProcess.getSession().resume();
          }
        });
      }
    });
  }

  private void handleSmartStepInto(@NotNull final PhpDebugProcess<XdebugConnection> debugProcess, @NotNull final XdebugConnection connection) {
    connection.send(new StackGetRequest(), new DbgpResponseHandler<StackGetResponse>() {
      @Override
      public void onSuccessResponse(StackGetResponse message) {
        List<DbgpStackFrame> frames = message.getStackFrames();
        assert !frames.isEmpty();
        DbgpStackFrame firstFrame = frames.get(0);
        String name = firstFrame.functionName;
        PhpSmartStepIntoState state = debugProcess.getSmartStepIntoState();
        boolean isAchieved;
        List<String> functions = PhpDebugDriver.splitMethodName(name);
        // When the split gives two parts the first is taken as the class name; otherwise the class
        // is null and the last part is always the function name.
        String className = (functions.size() == 2) ? functions.get(0) : null;
        assert state != null;
        isAchieved = state.isTargetFunctionReached(className, functions.get(functions.size() - 1));
        // The search ends when the target is reached or when the stack is no deeper than at the
        // start, e.g. initial depth 3 and a stop with 3 or 2 frames ends it with isAchieved false.
        if (isAchieved || frames.size() <= state.getInitialDepth()) {
          stopSmartStepInto(isAchieved);
        }
        else {
          // Still deeper and not at the target, so step over and check again.
          smartStepInto(debugProcess, connection);
        }
      }

      private void stopSmartStepInto(boolean functionAchieved) {
        debugProcess.stopSmartStepInto(functionAchieved);
        connection.send(new StackGetRequest(), new DbgpResponseHandler<StackGetResponse>() {
          @Override
          public void onSuccessResponse(StackGetResponse message) {
            assert !message.getStackFrames().isEmpty();
            DbgpStackFrame dbgpStackFrame = message.getStackFrames().get(0);
            String remoteFileUrl = dbgpStackFrame.getRemoteFileUrl();
            int line = dbgpStackFrame.getLine();
            onBreak(debugProcess, remoteFileUrl, null, line);
          }

          @Override
          public void onErrorResponse(final @NotNull ErrorResponse errorResponse) {
            debugProcess.getSession().resume();
          }
        });
      }
    });
  }

  @Override
  public void startStepOut(@NotNull XdebugConnection connection) {
    // Step out and resume are sent without a response handler, like the plain step requests.
    connection.send(new StepOutRequest(), null);
  }

  @Override
  public void resume(@NotNull XdebugConnection connection) {
    connection.send(new RunRequest(), null);
  }

  @Override
  public void stop(@NotNull XdebugConnection connection) {
    StopRequest stopRequest = new StopRequest();
    // If the stop request times out, connection.stop runs instead, so stopping goes ahead even
    // when the engine does not answer.
    stopRequest.setTimeout(1000, connection::stop);
    connection.send(stopRequest, null);
  }

  public void detach(@NotNull XdebugConnection connection) {
    // Called from the status handler when a version 3 or newer engine reports stopping or stopped.
    connection.send(new DetachRequest(), null);
  }

  @Override
  public void start(@NotNull final PhpDebugProcess<XdebugConnection> debugProcess) {
    final XdebugConnection connection = debugProcess.getConnection();
    if (connection == null) {
      return;
    }
    // At session start the current top frame decides whether the session stays suspended or
    // resumes; if the stack cannot be read it resumes.
    connection.send(new StackGetRequest(), new DbgpResponseHandler<>() {
      @Override
      public void onSuccessResponse(@NotNull StackGetResponse message) {
        assert !message.getStackFrames().isEmpty();
        DbgpStackFrame dbgpStackFrame = message.getStackFrames().get(0);
        String remoteFileUrl = dbgpStackFrame.getRemoteFileUrl();
        int line = dbgpStackFrame.getLine();
        //noinspection DataFlowIssue
        Project project = debugProcess.getSession().getProject();
        PhpProjectDebugConfiguration.State state = PhpProjectDebugConfiguration.getInstance(project).getState();

        // If break-at-first-line is on, or there is no path mapper, the code always falls through
        // to onBreak.
        boolean breakAtFirstLine = state.isBreakAtFirstLine();
        if (!breakAtFirstLine) {
          PhpPathMapper pathMapper = debugProcess.getPathMapper();

          if (pathMapper != null) {
            VirtualFile localFile = pathMapper.getLocalFile(remoteFileUrl);

            if (localFile != null) {
              boolean allowToForceBreak = debugProcess.getStrategy().isAllowToForceBreak();
              // The flag now means "stop only at an enabled breakpoint": it is true unless forced
              // breaks are allowed and the outside-project option applies; in that case it becomes
              // whether the file is in the project's all scope.
              breakAtFirstLine = !allowToForceBreak || !forceBreakOutsideTheProject(project, state, localFile);

              if (!breakAtFirstLine) {
                breakAtFirstLine = ReadAction.compute(() -> GlobalSearchScope.allScope(project).contains(localFile));
              }
              // When the flag is false here, the file lies outside the project scope and the break
              // is forced through to onBreak below.
              if (breakAtFirstLine) {
                XLineBreakpoint<XBreakpointProperties> breakpoint = PhpLineBreakpointType.findBreakpointAtLine(project, localFile, line);

                // Inside this branch the session stays suspended only if an enabled line
                // breakpoint sits at the current line of the mapped file.
                if (breakpoint == null || breakpoint.isEnabled() == false) {
                  debugProcess.getSession().resume();

                  return;
                }
              }
            } else {
              // With no local file for the URL, the break is kept only if forced breaks are
              // allowed and the no-path-mapping option is on; otherwise the session resumes.
              breakAtFirstLine = debugProcess.getStrategy().isAllowToForceBreak() &&
                            PhpProjectDebugConfiguration.getInstance(debugProcess.getSession().getProject()).getState().isXdebugForceBreakWhenNoPathMapping();

              if (!breakAtFirstLine) {
                debugProcess.getSession().resume();

                return;
              }
            }
          }
        }

        onBreak(debugProcess, remoteFileUrl, null, line);
      }

      private boolean forceBreakOutsideTheProject(@NotNull Project project, @NotNull PhpProjectDebugConfiguration.State state,
                                                 @NotNull VirtualFile localFile) {
        // Scratch files are never forced to break by the outside-project option.
        return state.isXdebugForceBreakWhenOutsideProject() && !PhpRunUtil.isPhpScratch(project, localFile);
      }

      @Override
      public void onErrorResponse(final @NotNull ErrorResponse errorResponse) {
        debugProcess.getSession().resume();
      }
    });
  }

  public static void onBreak(@NotNull PhpDebugProcess<XdebugConnection> debugProcess,
                             @NotNull String remoteFileUrl,
                             @Nullable DbgpExceptionBreak exception,
                             int lineNumber) {
    // The extracted path is used for the log lines and for the terminated-connection message.
    String remoteFilePath = urlToPath(remoteFileUrl);

    debugProcess.log(PhpBundle.message("debug.log.stop", remoteFileUrl, lineNumber));

    PhpPathMapper pathMapper = debugProcess.getPathMapper();

    if (pathMapper != null) {
      debugProcess.log(PhpBundle.message("debug.log.path.mapping.remote.local", remoteFileUrl, pathMapper.getLocalPath(remoteFileUrl)));
    }

    debugProcess.log(PhpBundle.message("debug.log.path.mapping.remote.extracted", remoteFileUrl, remoteFilePath));

    XdebugConnection connection = debugProcess.getConnection();

    // A dropped connection ends the break with only a log entry; the session is not resumed here.
    if (connection == null) {
      debugProcess.log(PhpBundle.message("debug.log.connection.was.terminated", remoteFilePath, lineNumber));

      return;
    }

    // Each break fetches the full stack again rather than reusing the frame passed in.
    connection.send(new StackGetRequest(), new DbgpResponseHandler<>() {
      @Override
      public void onSuccessResponse(@NotNull StackGetResponse message) {
        // The reloader runs onBreak again with the same arguments, and every frame gets it so the
        // stack can be fetched again later.
        Runnable reloader = () -> XdebugDriver.onBreak(debugProcess, remoteFileUrl, exception, lineNumber);
        List<DbgpStackFrame> dbgpStackFrames = message.getStackFrames();
        List<PhpStackFrame> stackFrames = new ArrayList<>(dbgpStackFrames.size());
        for (DbgpStackFrame dbgpStackFrame : dbgpStackFrames) {
          String remoteFilePath = urlToPath(dbgpStackFrame.remoteFileUrl);
          String functionName = dbgpStackFrame.functionName;
          int line = dbgpStackFrame.line;
          int depth = dbgpStackFrame.level;
          // Each frame is built inside a read action; deep is its position in the list (0 for the
          // first frame), while depth is the level reported by the engine.
          ApplicationManager.getApplication().runReadAction((Runnable)() -> {
            int deep = stackFrames.size();
            stackFrames.add(new XdebugStackFrame(debugProcess, reloader, remoteFilePath, line, functionName, deep, depth,
                                                 exception));
          });
        }

        if (exception != null) {
          debugProcess.log(
            PhpBundle.message("debug.log.exception.break", exception.getExceptionName(), exception.getMessage()));
        }
        // The exception name is passed only when the break came from an exception breakpoint.
        debugProcess.onReady(new PhpSuspendContext(stackFrames), exception == null ? null : exception.getExceptionName());
      }
    });
  }

  @Override
  public @NotNull PhpDebugPathExtractor createPathFromUrlExtractor() {
    return new XdebugPathExtractor();
  }

  public static @NotNull String urlToPath(final @NotNull String url) {
    if (url.startsWith("dbgp://")) {
      return PhpPathMapper.urlToPath(url.substring("dbgp://".length()));
    } else {
      return PhpPathMapper.urlToPath(url);
    }
  }

  public static @NotNull String pathToUrl(final @NotNull String path) {
    String protocolPrefix = path.contains(".phar") ? "phar://" : "file://";
    String normalizedUrl = protocolPrefix + path;
    normalizedUrl = normalizedUrl.replace(File.separator, "/");
    // "%" is escaped before spaces so the "%20" added next is not escaped again, e.g. "a b%.php"
    // becomes "a%20b%25.php".
    normalizedUrl = StringUtil.replace(normalizedUrl, "%", "%25");
    normalizedUrl = StringUtil.replace(normalizedUrl, " ", "%20");
    return normalizedUrl;
  }

  /**
   * Returned by createPathFromUrlExtractor; it applies urlToPath, so dbgp URLs are handled the
   * same way as in onBreak.
   */
  private static class XdebugPathExtractor implements PhpDebugPathExtractor {
    @Override
    public @NotNull String extractPath(@NotNull String remoteFilePath) {
      return urlToPath(remoteFilePath);
    }
  }
}
