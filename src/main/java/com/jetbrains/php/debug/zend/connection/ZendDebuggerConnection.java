package com.jetbrains.php.debug.zend.connection;

import com.intellij.openapi.util.Version;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.connection.InputReader;
import com.jetbrains.php.debug.connection.OutputWriter;
import com.jetbrains.php.debug.connection.PhpDebugConnection;
import com.jetbrains.php.debug.zend.ZendDebugUtil;
import com.jetbrains.php.debug.zend.handlers.EvalResponseHandler;
import com.jetbrains.php.debug.zend.handlers.ZendDebuggerBooleanEvalResponseHandler;
import com.jetbrains.php.debug.zend.handlers.ZendDebuggerResponseHandler;
import com.jetbrains.php.debug.zend.messages.EvalRequest;
import com.jetbrains.php.debug.zend.messages.GetCallTraceResponse;
import com.jetbrains.php.debug.zend.messages.GetCodeCoverageResponse;
import com.jetbrains.php.debug.zend.messages.GetProfilerInfoResponse;
import com.jetbrains.php.debug.zend.messages.GetScriptProfilerInfoResponse;
import com.jetbrains.php.debug.zend.messages.SessionStartNotification;
import com.jetbrains.php.debug.zend.messages.SetProtocolRequest;
import com.jetbrains.php.debug.zend.messages.SetProtocolResponse;
import com.jetbrains.php.debug.zend.messages.ZendDebugInputMessage;
import com.jetbrains.php.debug.zend.messages.ZendDebugOutputMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One connection of the Zend Debugger. The engine opens it with a session start message whose query carries the debug options
 * (session id, whether to profile and to collect code coverage); after that requests and notifications go both ways as
 * length-prefixed binary packets.
 */
public class ZendDebuggerConnection extends PhpDebugConnection<ZendDebugInputMessage, ZendDebugOutputMessage> {
  public static final String ENGINE_NAME = "Zend Debugger";

  /**
   * Empty until init reads a session start message, and stays empty when the first message is
   * anything else.
   */
  private String mySessionId = "";
  private String myFilePath = "";
  /**
   * 0 means no session start was read; getEngineVersion is null then and initialize falls back to
   * PROTOCOL_V5.
   */
  private int myProtocolId;
  @NotNull
  private Configuration myConfiguration = new Configuration(new HashMap<>());
  /**
   * Volatile, so stop() from one thread is seen by isDebugSessionActive on another.
   */
  private volatile boolean myActive = true;
  /**
   * Volatile, as the data is set and read outside the thread that reads packets.
   */
  private volatile ProfilerData myProfilerData;
  private volatile CodeCoverageData myCodeCoverageData;

  public ZendDebuggerConnection(@NotNull InputStream inputStream, @NotNull OutputStream outputStream) {
    super(inputStream, outputStream);
  }

  /**
   * Reads the session start message. Its query gives the session id and the options; a connection that starts with any other
   * message keeps an empty session id.
   */
  @Override
  public void init() throws IOException {
    // Blocks until the first packet arrives; only a session start message fills the fields below.
    ZendDebugInputMessage message = myInputReader.read();
    logMessage(message, "<-");
    if (message instanceof SessionStartNotification) {
      SessionStartNotification start = (SessionStartNotification)message;
      myProtocolId = start.getProtocolId();
      myFilePath = start.getFilename();
      myConfiguration = new Configuration(parseQuery(start.getQuery()));
      mySessionId = myConfiguration.getSessionId();
    }
  }

  @NotNull
  private static Map<String, String> parseQuery(@NotNull String query) {
    Map<String, String> result = new HashMap<>();
    // Split on the first '=' only, empty pairs skipped, a later key overwriting an earlier one,
    // and no URL decoding: "a=1&b&&c=x=y" gives a="1", b="" and c="x=y".
    for (String pair : query.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      if (eq < 0) result.put(pair, "");
      else result.put(pair.substring(0, eq), pair.substring(eq + 1));
    }
    return result;
  }

  /**
   * The debug options the session was started with.
   */
  @NotNull
  public Configuration getConfiguration() {
    return myConfiguration;
  }

  @Nullable
  public ProfilerData getProfilerData() {
    return myProfilerData;
  }

  public void setProfilerData(@Nullable ProfilerData profilerData) {
    myProfilerData = profilerData;
  }

  @Nullable
  public CodeCoverageData getCodeCoverageData() {
    return myCodeCoverageData;
  }

  public void setCodeCoverageData(@Nullable CodeCoverageData codeCoverageData) {
    myCodeCoverageData = codeCoverageData;
  }

  @Override
  public void stop() {
    myActive = false;
    super.stop();
  }

  @Override
  protected boolean isDebugSessionActive() {
    return myActive;
  }

  @NotNull
  @Override
  public String getSessionId() {
    return mySessionId;
  }

  @NotNull
  @Override
  public String getFilePath() {
    return myFilePath;
  }

  @NotNull
  @Override
  public String getEngineName() {
    return ENGINE_NAME;
  }

  /**
   * The protocol date the engine speaks (for example 2006040705), read as a version; null before the session start message.
   */
  @Nullable
  @Override
  public Version getEngineVersion() {
    return myProtocolId == 0 ? null : Version.parseVersion(String.valueOf(myProtocolId));
  }

  @Nullable
  @Override
  public String getPhpVersion() {
    return null;
  }

  @Override
  public void startDetach() {
    // The detacher is told whether the session profiled or collected coverage.
    new ZendDebuggerConnectionDetacher(this, myConfiguration.isStartProfiler() || myConfiguration.isDebugCoverage()).init();
  }

  @Override
  public void evalBoolean(@NotNull String expression, @NotNull String encoding, @NotNull PhpDebugProcess.BooleanEvaluateCallback callback) {
    send(new EvalRequest(expression), new ZendDebuggerBooleanEvalResponseHandler() {
      @Override
      public void onEval(boolean result) {
        callback.evaluated(result);
      }

      @Override
      public void onEvalError() {
        callback.errorOccurred();
      }
    });
  }

  @Override
  public void evalString(@NotNull String expression, @NotNull String encoding, @NotNull PhpDebugProcess.StringEvaluateCallback callback) {
    send(new EvalRequest(expression), new EvalResponseHandler() {
      @Override
      public void onEvalSuccess(@NotNull String result) {
        callback.evaluated(result);
      }

      @Override
      public void onEvalError() {
        callback.errorOccurred();
      }
    });
  }

  /**
   * Agrees on the protocol the session started with; an engine that refuses it cannot be debugged.
   */
  @Override
  protected void initialize(@NotNull PhpDebugProcess.InitializeCallback callback, boolean isExternalConnection) {
    // A protocol id below PROTOCOL_V1, 0 included, is replaced by PROTOCOL_V5.
    int protocol = myProtocolId >= ZendDebugUtil.PROTOCOL_V1 ? myProtocolId : ZendDebugUtil.PROTOCOL_V5;
    send(new SetProtocolRequest(protocol), new ZendDebuggerResponseHandler<SetProtocolResponse>() {
      @Override
      public void onSuccessResponse(@NotNull SetProtocolResponse message) {
        callback.initialized(false);
      }

      @Override
      public void onErrorResponse(@NotNull SetProtocolResponse message) {
        callback.errorOccurred(PhpBundle.message("debug.zend.error.title.cannot.accept.external.zend.debugger.connection"),
                               PhpBundle.message("debug.zend.error.unsupported.protocol.version"));
      }
    });
  }

  @Override
  protected void handleClassCastException(@NotNull ClassCastException e) {
    LOG.error("Can not handle Zend Debugger response due to wrong response type", e);
  }

  @NotNull
  @Override
  protected InputReader<ZendDebugInputMessage> createInputReader(InputStream inputStream) {
    DataInputStream in = new DataInputStream(inputStream);
    return () -> {
      // Packets of a kind this IDE does not know are skipped.
      while (true) {
        // The packet is read whole before it is decoded, so skipping an unknown one leaves the
        // stream at the start of the next packet.
        ZendDebugInputMessage message = ZendDebugUtil.readMessage(ZendDebugUtil.readPacket(in));
        if (message != null) return message;
      }
    };
  }

  @NotNull
  @Override
  protected OutputWriter<ZendDebugOutputMessage> createOutputWriter(OutputStream outputStream) {
    DataOutputStream out = new DataOutputStream(outputStream);
    return message -> ZendDebugUtil.writeMessage(out, message);
  }

  /**
   * The debug options given in the query of the session start: debug_session_id, start_profile and debug_coverage.
   */
  public static class Configuration {
    private final Map<String, String> myParameters;

    public Configuration(@NotNull Map<String, String> parameters) {
      // The map is held as given, so later changes to it show through.
      myParameters = parameters;
    }

    @NotNull
    public String getSessionId() {
      String id = myParameters.get("debug_session_id");
      // A missing id gives "", the same as a connection without a session start.
      return id == null ? "" : id;
    }

    public boolean isStartProfiler() {
      return isOn("start_profile");
    }

    public boolean isDebugCoverage() {
      return isOn("debug_coverage");
    }

    @Nullable
    public String getParameter(@NotNull String name) {
      return myParameters.get(name);
    }

    private boolean isOn(@NotNull String name) {
      String value = myParameters.get(name);
      // Absent, empty or "0" is off; any other value is on, so "1", "yes" and even "false" count
      // as on.
      return value != null && !value.isEmpty() && !"0".equals(value);
    }
  }

  /**
   * What the engine reported about a profiled run: the overall info, the info of each script and the call trace.
   */
  public static class ProfilerData {
    private final GetProfilerInfoResponse myProfilerInfoResponse;
    private final GetScriptProfilerInfoResponse[] myScriptProfilerInfoResponses;
    private final GetCallTraceResponse myCallTraceResponses;

    public ProfilerData(@NotNull GetProfilerInfoResponse profilerInfoResponse,
                        GetScriptProfilerInfoResponse @NotNull [] scriptProfilerInfoResponses,
                        @NotNull GetCallTraceResponse callTraceResponses) {
      myProfilerInfoResponse = profilerInfoResponse;
      // The array is held as given, and the getter returns this same array.
      myScriptProfilerInfoResponses = scriptProfilerInfoResponses;
      myCallTraceResponses = callTraceResponses;
    }

    @NotNull
    public GetProfilerInfoResponse getProfilerInfoResponse() {
      return myProfilerInfoResponse;
    }

    public GetScriptProfilerInfoResponse @NotNull [] getScriptProfilerInfoResponses() {
      return myScriptProfilerInfoResponses;
    }

    @NotNull
    public GetCallTraceResponse getCallTraceResponses() {
      return myCallTraceResponses;
    }
  }

  /**
   * The code coverage the engine collected for a run.
   */
  public static class CodeCoverageData {
    private final GetCodeCoverageResponse myCodeCoverageResponse;

    public CodeCoverageData(@NotNull GetCodeCoverageResponse codeCoverageResponse) {
      myCodeCoverageResponse = codeCoverageResponse;
    }

    @NotNull
    public GetCodeCoverageResponse getCodeCoverageResponse() {
      return myCodeCoverageResponse;
    }
  }
}
