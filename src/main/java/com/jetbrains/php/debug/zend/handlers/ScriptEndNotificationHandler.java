/*
 * When the script ends, collects optional profiling and code coverage results from the debugger,
 * then stops the connection through ZendDebuggerDriver. The requests form one chain: profiler
 * info, one script profiler request per script index, call trace, code coverage, stop. Each
 * request is sent only from the previous request's success callback. Partial profiler results are
 * held in this handler's fields until the call trace arrives. They are then stored on the
 * connection as one ProfilerData.
 */
package com.jetbrains.php.debug.zend.handlers;

import com.jetbrains.php.debug.connection.InputHandler;
import com.jetbrains.php.debug.zend.connection.ZendDebuggerConnection;
import com.jetbrains.php.debug.zend.debugger.ZendDebuggerDriver;
import com.jetbrains.php.debug.zend.messages.GetCallTraceRequest;
import com.jetbrains.php.debug.zend.messages.GetCallTraceResponse;
import com.jetbrains.php.debug.zend.messages.GetCodeCoverageRequest;
import com.jetbrains.php.debug.zend.messages.GetCodeCoverageResponse;
import com.jetbrains.php.debug.zend.messages.GetProfilerInfoRequest;
import com.jetbrains.php.debug.zend.messages.GetProfilerInfoResponse;
import com.jetbrains.php.debug.zend.messages.GetScriptProfilerInfoRequest;
import com.jetbrains.php.debug.zend.messages.GetScriptProfilerInfoResponse;
import com.jetbrains.php.debug.zend.messages.ScriptEndNotification;

import org.jetbrains.annotations.NotNull;

public class ScriptEndNotificationHandler extends InputHandler<ScriptEndNotification> {

  @NotNull private final ZendDebuggerConnection myConnection;
  /**
   * Held between async callbacks until the call trace reply completes the ProfilerData.
   */
  private GetProfilerInfoResponse myGetProfilerInfoResponse;
  /**
   * Sized to the script count from the profiler info reply, and filled by index as each per-script
   * reply arrives.
   */
  private GetScriptProfilerInfoResponse[] myGetScriptProfilerInfoResponses;

  public ScriptEndNotificationHandler(@NotNull ZendDebuggerConnection connection) {
    myConnection = connection;
  }

  @Override
  public void onResponse(@NotNull ScriptEndNotification message) {
    collectProfilerInfo(myConnection);
  }

  /**
   * With profiling disabled, the chain skips straight to code coverage.
   */
  private void collectProfilerInfo(@NotNull final ZendDebuggerConnection connection) {
    if (connection.getConfiguration().isStartProfiler()) {
      connection.send(new GetProfilerInfoRequest(), new ZendDebuggerResponseHandler<GetProfilerInfoResponse>() {
        @Override
        public void onSuccessResponse(@NotNull GetProfilerInfoResponse message) {
          myGetProfilerInfoResponse = message;
          // A reply listing 0 scripts gives an empty array, and the chain then goes directly to
          // the call trace request.
          myGetScriptProfilerInfoResponses = new GetScriptProfilerInfoResponse[message.getScripts().length];
          collectScriptProfilerInfo(connection, message.getScripts().length, 0);
        }
      });
    }
    else {
      collectCodeCoverage(connection);
    }
  }

  /**
   * Walks the script indexes one at a time by recursion: curr is the next index to request and
   * length is the total. For example, with length 2 it requests index 0, then index 1, then the
   * call trace.
   */
  private void collectScriptProfilerInfo(@NotNull final ZendDebuggerConnection connection, final int length, final int curr) {
    // Every script index has been answered, so the per-script array is complete.
    if (curr == length) {
      connection.send(new GetCallTraceRequest(), new ZendDebuggerResponseHandler<GetCallTraceResponse>() {
        @Override
        public void onSuccessResponse(@NotNull GetCallTraceResponse message) {
          connection.setProfilerData(new ZendDebuggerConnection.ProfilerData(myGetProfilerInfoResponse,
                                                                             myGetScriptProfilerInfoResponses,
                                                                             message));
          collectCodeCoverage(connection);
        }
      });
    }
    else {
      connection.send(new GetScriptProfilerInfoRequest(curr), new ZendDebuggerResponseHandler<GetScriptProfilerInfoResponse>() {
        @Override
        public void onSuccessResponse(@NotNull GetScriptProfilerInfoResponse message) {
          // Stored at the index it was requested for, so the array stays in script order.
          myGetScriptProfilerInfoResponses[curr] = message;
          collectScriptProfilerInfo(connection, length, curr + 1);
        }
      });
    }
  }

  /**
   * Static because it uses no handler state; the stop is reached from both branches.
   */
  private static void collectCodeCoverage(@NotNull final ZendDebuggerConnection connection) {
    if (connection.getConfiguration().isDebugCoverage()) {
      connection.send(new GetCodeCoverageRequest(), new ZendDebuggerResponseHandler<GetCodeCoverageResponse>() {
        @Override
        public void onSuccessResponse(@NotNull GetCodeCoverageResponse message) {
          connection.setCodeCoverageData(new ZendDebuggerConnection.CodeCoverageData(message));
          close(connection);
        }
      });
    }
    else {
      close(connection);
    }
  }

  /**
   * Last step of the chain; both code coverage paths end here.
   */
  private static void close(@NotNull final ZendDebuggerConnection connection) {
    ZendDebuggerDriver.INSTANCE.stop(connection);
  }
}
