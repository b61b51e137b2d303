/*
 * Detaches the debugger from an Xdebug engine by sending an opening command, then answering each
 * status reply until the engine reports stopped. The opening command is detach for engine version
 * 3 or higher, and run otherwise, including when the version is unknown. Every reply, whether
 * success or error, is routed to a fresh status handler, so the loop keeps running through the
 * same handler class.
 */
package com.jetbrains.php.debug.xdebug.debugger;

import com.intellij.openapi.util.Version;
import com.jetbrains.php.debug.connection.PhpDebugConnectionDetacher;
import com.jetbrains.php.debug.connection.Request;
import com.jetbrains.php.debug.xdebug.connection.XdebugConnection;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpStatus;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DetachRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ErrorResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.RunRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.StatusResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.StopRequest;
import com.jetbrains.php.debug.xdebug.handlers.DbgpResponseHandler;

import org.jetbrains.annotations.NotNull;

public class XdebugConnectionDetacher
  extends PhpDebugConnectionDetacher<XdebugConnection> {

  /**
   * Set when a stop is sent after an error and never cleared, so errors trigger at most one stop
   * for the life of this detacher.
   */
  private boolean myStopSentAfterError;

  public XdebugConnectionDetacher(XdebugConnection connection) {
    super(connection);
  }

  @Override
  protected void registerHandlers() {
  }

  @Override
  protected void start() {
    final Version xdebugVersion = getConnection().getEngineVersion();
    if (xdebugVersion != null && xdebugVersion.isOrGreaterThan(3)) {
      getConnection().send(new DetachRequest(), new MyStatusResponseHandler());
    }
    else {
      getConnection().send(new RunRequest(), new MyStatusResponseHandler());
    }
  }

  private class MyStatusResponseHandler extends DbgpResponseHandler<StatusResponse> {
    @Override
    public void onSuccessResponse(@NotNull final StatusResponse message) {
      final DbgpStatus status = message.getStatus();
      // The connection is told of every status first, including stopped, before the next command
      // is chosen.
      getConnection().onDebugSessionStatusChanged(status);

      if (status == DbgpStatus.STOPPED) {
        return;
      }
      final Request<StatusResponse> request;
      // Stopping is answered with stop, and any other status that is not stopped gets another run,
      // so the script is driven on until it ends.
      if (status == DbgpStatus.STOPPING) {
        request = new StopRequest();
      }
      else {
        request = new RunRequest();
      }
      getConnection().send(request, new MyStatusResponseHandler());
    }

    @Override
    public void onErrorResponse(@NotNull ErrorResponse errorResponse) {
      // On the first error reply the engine is told to stop; a further error ends the loop.
      if (myStopSentAfterError) {
        return;
      }
      myStopSentAfterError = true;
      getConnection().send(new StopRequest(), new MyStatusResponseHandler());
    }
  }
}
