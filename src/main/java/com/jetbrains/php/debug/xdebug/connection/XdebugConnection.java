/*
 * Implements the Xdebug (DBGp) side of a PHP debug connection on top of a generic input/output
 * message connection. `init` must run first: it reads the engine's first message and fills the
 * session id, file path and engine and language versions. Later, `initialize` runs a configurator
 * and then a status request followed by a step-into request before reporting the session ready.
 * Expression evaluation, context-name loading and status tracking all go through `send` with
 * response handlers. The nested reader and writer handle the wire side: the reader reads one
 * message per call, and the writer sends UTF-8 commands, each ending in a NUL and flushed.
 */
package com.jetbrains.php.debug.xdebug.connection;

import com.intellij.openapi.util.Version;
import com.intellij.util.Consumer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpApplicationDebugConfiguration;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.connection.InputReader;
import com.jetbrains.php.debug.connection.OutputWriter;
import com.jetbrains.php.debug.connection.PhpDebugConnection;
import com.jetbrains.php.debug.xdebug.XdebugExtension;
import com.jetbrains.php.debug.xdebug.dbgp.DbgpUtil;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ContextNamesRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ContextNamesResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpInputMessage;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpOutputMessage;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpStatus;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ErrorResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.EvalRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.InitNotification;
import com.jetbrains.php.debug.xdebug.dbgp.messages.StatusRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.StatusResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.StepIntoRequest;
import com.jetbrains.php.debug.xdebug.debugger.XdebugConnectionDetacher;
import com.jetbrains.php.debug.xdebug.handlers.DbgpBooleanEvalResponseHandler;
import com.jetbrains.php.debug.xdebug.handlers.DbgpResponseHandler;
import com.jetbrains.php.debug.xdebug.handlers.DbgpStringEvalResponseHadler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XdebugConnection extends PhpDebugConnection<DbgpInputMessage, DbgpOutputMessage> {
  /**
   * Charset passed to the eval response handlers for decoding results. It is separate from the
   * per-request `encoding` argument given to `EvalRequest`.
   */
  private static final String CHARSET_ENCODE = "UTF-8";

  /**
   * Empty string until an init notification is processed, so `getSessionId` never returns null.
   */
  protected String mySessionId;

  private String myFileName;
  /**
   * Stays null until `init` sees an `InitNotification`, which is why `getEngineVersion` is
   * nullable.
   */
  private Version myEngineVersion;
  @Nullable
  private String myLanguageVersion;

  /**
   * Starts as STARTING, so `isDebugSessionActive` is already true before any status response
   * arrives.
   */
  private DbgpStatus myDebugSessionStatus = DbgpStatus.STARTING;

  /**
   * Caches the context id-to-name map after the first successful load. `compareAndSet` keeps the
   * first stored map if two loads finish around the same time.
   */
  private final AtomicReference<Map<Integer, String>> myContexts = new AtomicReference<>(null);

  public XdebugConnection(@NotNull InputStream inputStream, @NotNull OutputStream outputStream) {
    super(inputStream, outputStream);
    mySessionId = "";
    myFileName = "";
    myEngineVersion = null;
  }

  @Override
  public void init() throws IOException {
    // Blocks until the engine sends its first message. If that message is not an
    // `InitNotification`, it is only logged, and the session id, file and versions keep their
    // defaults.
    DbgpInputMessage inputMessage = myInputReader.read();
    logMessage(inputMessage, "<-");
    if (inputMessage instanceof InitNotification) {
      onInitNotification((InitNotification)inputMessage);
    }
  }

  protected void onInitNotification(@NotNull InitNotification initNotification) {
    mySessionId = initNotification.getSessionId();
    myFileName = initNotification.getFileUri();
    myEngineVersion = Version.parseVersion(initNotification.getEngineVersion());
    myLanguageVersion = initNotification.getLanguageVersion();
  }

  @Override
  protected boolean isDebugSessionActive() {
    // Any status other than STOPPING or STOPPED counts as active, including STARTING and BREAK.
    return myDebugSessionStatus != DbgpStatus.STOPPING && myDebugSessionStatus != DbgpStatus.STOPPED;
  }

  /**
   * Called from the status and step-into response handlers, so the tracked status follows the
   * engine's replies.
   */
  public void onDebugSessionStatusChanged(@NotNull DbgpStatus newStatus) {
    myDebugSessionStatus = newStatus;
  }

  @Override
  @Nullable
  public Version getEngineVersion() {
    return myEngineVersion;
  }

  @Override
  @Nullable
  public String getPhpVersion() {
    return myLanguageVersion;
  }

  @Override
  @NotNull
  public String getSessionId() {
    return mySessionId;
  }

  @Override
  @NotNull
  public String getFilePath() {
    return myFileName;
  }

  @NotNull
  @Override
  public String getEngineName() {
    return XdebugExtension.INSTANCE.getName();
  }

  /**
   * With a cached map, the consumer runs immediately on the calling thread. Otherwise it runs
   * later, from the response handler. Two calls made before the first reply each send their own
   * request, and each consumer gets the map from its own response, while only one map is cached.
   */
  public void loadContextNames(final Consumer<Map<Integer, String>> onContextNamesLoaded) {
    if (myContexts.get() == null) {
      send(new ContextNamesRequest(), new DbgpResponseHandler<ContextNamesResponse>() {
        @Override
        public void onSuccessResponse(@NotNull ContextNamesResponse message) {
          Map<Integer, String> contexts = message.getContexts();
          if (myContexts.get() == null) {
            myContexts.compareAndSet(null, contexts);
          }
          onContextNamesLoaded.consume(contexts);
        }
      });
    } else {
      onContextNamesLoaded.consume(myContexts.get());
    }
  }

  @Override
  public void startDetach() {
    // Each call creates a new detacher bound to this connection and starts it with `init`.
    XdebugConnectionDetacher detacher = new XdebugConnectionDetacher(this);
    detacher.init();
  }

  @Override
  @NotNull
  protected InputReader<DbgpInputMessage> createInputReader(InputStream inputStream) {
    return new MyInputReader(inputStream);
  }

  @Override
  @NotNull
  protected OutputWriter<DbgpOutputMessage> createOutputWriter(OutputStream outputStream) {
    return new MyOutputWriter(outputStream);
  }

  @Override
  public void evalBoolean(@NotNull String booleanExpression, @NotNull String encoding, @NotNull final PhpDebugProcess.BooleanEvaluateCallback callback) {
    // The error text from the engine is dropped, so the callback learns only that evaluation
    // failed.
    send(new EvalRequest(booleanExpression, encoding), new DbgpBooleanEvalResponseHandler(CHARSET_ENCODE) {
      @Override
      public void onEval(boolean value) {
        callback.evaluated(value);
      }

      @Override
      public void onEvalError(@NotNull String errorMessage) {
        callback.errorOccurred();
      }
    });
  }

  @Override
  public void evalString(@NotNull String expression, @NotNull String encoding, @NotNull final PhpDebugProcess.StringEvaluateCallback callback) {
    // The expression is wrapped in a PHP string cast so the engine returns a string result.
    String castedExpression = getToStringExpression(expression);
    send(new EvalRequest(castedExpression, encoding), new DbgpStringEvalResponseHadler(CHARSET_ENCODE) {
      @Override
      public void onEval(@NotNull String value) {
        callback.evaluated(value);
      }

      @Override
      public void onEvalError(@NotNull String errorMessage) {
        callback.errorOccurred();
      }
    });
  }

  public static String getToStringExpression(@NotNull String expression) {
    // For example, `$a + 1` becomes `(string)($a + 1)`. The inner parentheses make the cast apply
    // to the whole expression rather than only to `$a`.
    return String.format("(string)(%1$s)", expression);
  }

  @Override
  protected void initialize(@NotNull final PhpDebugProcess.InitializeCallback callback, boolean isExternalConnection) {
    // Reads the application-wide setting that decides whether the configurator asks Xdebug to
    // resolve breakpoints.
    boolean withResolve = PhpApplicationDebugConfiguration
      .getInstance()
      .getState()
      .isXdebugResolveBreakpoints();
    // The configurator is chosen from the external-connection and resolve flags. `checkStatus`
    // runs as its continuation once configuration completes.
    XdebugConnectionConfigurator
      .create(isExternalConnection, withResolve)
      .configure(this, () -> checkStatus(XdebugConnection.this, callback));
  }

  /**
   * Finishes the handshake after configuration. STARTING means the script has not run yet, so a
   * step-into follows with the JIT flag false. BREAK means the engine is already paused, so a
   * step-into follows with the JIT flag true. Any other status, or an error reply, is reported as
   * an unsupported protocol version.
   */
  private static void checkStatus(@NotNull final XdebugConnection connection, @NotNull final PhpDebugProcess.InitializeCallback callback) {
    connection.send(new StatusRequest(), new DbgpResponseHandler<StatusResponse>() {
      @Override
      public void onSuccessResponse(@NotNull StatusResponse message) {
        // The status is recorded before branching, so `isDebugSessionActive` reflects the engine's
        // answer even when the default branch reports an error.
        connection.onDebugSessionStatusChanged(message.getStatus());
        switch (message.getStatus()) {
          case STARTING: stepInto(connection, callback, false);
            break;
          case BREAK: stepInto(connection, callback, true);
            break;
          default:
            callback.errorOccurred(PhpBundle.message("debug.zend.error.title.cannot.accept.external.xdebug.connection"),
                                   PhpBundle.message("debug.xdebug.error.unsupported.protocol.version"));
            break;
        }
      }

      @Override
      public void onErrorResponse(@NotNull ErrorResponse errorResponse) {
        callback.errorOccurred(PhpBundle.message("debug.zend.error.title.cannot.accept.external.xdebug.connection"),
                               PhpBundle.message("debug.xdebug.error.unsupported.protocol.version"));
      }
    });
  }

  /**
   * Sends a step-into request and treats its success as completed initialization, passing
   * `isJitMode` on to the callback.
   */
  private static void stepInto(@NotNull final XdebugConnection connection,
                               @NotNull final PhpDebugProcess.InitializeCallback callback,
                               final boolean isJitMode) {
    connection.send(new StepIntoRequest(), new DbgpResponseHandler<StatusResponse>() {
      @Override
      public void onSuccessResponse(@NotNull StatusResponse message) {
        // The callback runs before the new status is stored. During `initialized`, the connection
        // still holds the status from `checkStatus`, either STARTING or BREAK.
        callback.initialized(isJitMode);
        connection.onDebugSessionStatusChanged(message.getStatus());
      }

      @Override
      public void onErrorResponse(@NotNull ErrorResponse errorResponse) {
        callback.errorOccurred(PhpBundle.message("debug.zend.error.title.cannot.accept.external.xdebug.connection"),
                               PhpBundle.message("debug.xdebug.error.unsupported.protocol.version"));
      }
    });
  }

  @Override
  protected void handleClassCastException(@NotNull ClassCastException e) {
    // The exception is logged together with instructions for collecting an Xdebug log, rather than
    // being rethrown to the caller.
    LOG.error("Can not handle debugger response due to wrong response type.\n" +
              "Please, report the issue with attached xdebug log. " +
              "You can generate it by enabling 'xdebug.remote_log=<path_to_log>' option in php.ini.",
              e);
  }

  /**
   * Reads one DBGp message per call; all framing and parsing are delegated to
   * `DbgpUtil.readMessage`.
   */
  public static class MyInputReader implements InputReader<DbgpInputMessage> {
    private final InputStream myInputStream;

    public MyInputReader(@NotNull InputStream inputStream) {
      this.myInputStream = inputStream;
    }

    @NotNull
    public DbgpInputMessage read() throws IOException {
      return DbgpUtil.readMessage(myInputStream);
    }
  }

  public static class MyOutputWriter implements OutputWriter<DbgpOutputMessage> {
    private final Writer myWriter;

    public MyOutputWriter(@NotNull OutputStream outputStream) {
      // All serialized commands are encoded as UTF-8, independent of the platform default charset.
      myWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
    }

    public void write(final DbgpOutputMessage output) throws IOException {
      output.serialize(myWriter);
      // each command is terminated by a NUL character
      myWriter.write(0);
      // Flushing pushes each command to the engine at once instead of leaving it in the writer's
      // buffer, where the engine would wait for it.
      myWriter.flush();
    }
  }
}
