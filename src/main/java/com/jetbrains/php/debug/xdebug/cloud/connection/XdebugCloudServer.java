/*
 * Runs an Xdebug debug server whose socket source is an XdebugCloudConnectionsSocket built from
 * the cloud id, host and port. A one-permit semaphore limits it to one debug session at a time:
 * waiting for a connection takes the permit, and closing a session gives it back. Connections are
 * wrapped as XdebugCloudConnection, and session handlers are registered as permanent.
 */
package com.jetbrains.php.debug.xdebug.cloud.connection;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.Disposable;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.connection.PhpDebugSessionId;
import com.jetbrains.php.debug.xdebug.connection.XdebugConnection;
import com.jetbrains.php.debug.xdebug.connection.XdebugServer;
import com.jetbrains.php.util.connection.ConnectionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;

/**
 * WebDebug server that handles XDebug cloud connections.
 */
public class XdebugCloudServer extends XdebugServer {

  private static final String DESCRIPTIVE_NAME = "Xdebug Cloud Server";

  /**
   * There is one permit, so a second waitForDebugSessionConnection call blocks until
   * closeDebugSessionConnection releases the permit taken by the first.
   */
  private final Semaphore myConnectedSessionSemaphore = new Semaphore(1);

  public XdebugCloudServer(@NotNull String cloudId, @NotNull String cloudHost, int cloudPort, @NotNull Disposable parentDisposable) {
    super(new XdebugCloudConnectionsSocket(cloudId, cloudHost, cloudPort), parentDisposable);
  }

  @Override
  @NotNull
  protected Socket waitForDebugSessionConnection() throws IOException {
    // Semaphore is used to allow only a single connection at a time for this server instance
    try {
      myConnectedSessionSemaphore.acquire();
      return super.waitForDebugSessionConnection();
    }
    catch (InterruptedException e) {
      // An interrupted wait becomes an IOException with a user-facing message.
      throw new IOException(PhpBundle.message("xdebug.cloud.cannot.open.new.debug.connection"));
    }
  }

  @Override
  protected void closeDebugSessionConnection(@NotNull Socket socket) {
    // Only the permit is released; the socket itself is not closed here.
    myConnectedSessionSemaphore.release();
  }

  @Override
  protected XdebugConnection createConnection(@NotNull InputStream inputStream, @NotNull OutputStream outputStream) {
    return new XdebugCloudConnection(inputStream, outputStream);
  }

  @Override
  @NotNull
  public PhpDebugSessionId registerSessionHandler(boolean permanent,
                                                  @NotNull ConnectionHandler<XdebugConnection> handler) throws ExecutionException {
    // Id generation and registration run together under myLock.
    synchronized (myLock) {
      String sessionIdStr = generateNewSessionId();
      // The permanent argument is not used: the handler is always registered with permanent set to
      // true.
      registerSessionHandler(sessionIdStr, true, handler);
      return new PhpDebugSessionId(sessionIdStr);
    }
  }

  @Override
  @NotNull
  public String getDescriptiveName() {
    return DESCRIPTIVE_NAME;
  }
}
