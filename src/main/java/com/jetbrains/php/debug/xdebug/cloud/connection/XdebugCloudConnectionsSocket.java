/*
 * Provides the incoming-connection socket for Xdebug Cloud: instead of accepting connections it
 * opens one outgoing TLS socket through XdebugCloudInitializer, which registers the cloud id, and
 * hands that socket out as the debug session connection. openConnection and closeConnection return
 * deferred actions, and the socket field links them to isConnectionOpened and
 * waitForDebugSessionConnection.
 */
package com.jetbrains.php.debug.xdebug.cloud.connection;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.ThrowableRunnable;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.util.connection.PhpDebugConnectionException;
import com.jetbrains.php.util.connection.PhpDebugSocketDescriptor;
import com.jetbrains.php.util.connection.PhpIncomingDebugConnectionsSocket;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

class XdebugCloudConnectionsSocket implements PhpIncomingDebugConnectionsSocket {
  private static final Logger LOG = Logger.getInstance(XdebugCloudConnectionsSocket.class);

  private final PhpDebugSocketDescriptor myDescriptor;
  private final XdebugCloudInitializer myXdebugCloudInitializer;

  private SSLSocket mySSLSocket = null;

  XdebugCloudConnectionsSocket(@NotNull String cloudId, @NotNull String cloudHost, int cloudPort) {
    myDescriptor = new PhpDebugSocketDescriptor(cloudId, cloudHost, cloudPort);
    myXdebugCloudInitializer = new XdebugCloudInitializer(cloudId, cloudHost, cloudPort);
  }

  @Override
  public ThrowableRunnable<PhpDebugConnectionException> openConnection(int port) {
    return () -> {
      final var stime = System.currentTimeMillis();
      if (LOG.isTraceEnabled()) {
        LOG.trace("Start initializing connection to Xdebug Cloud");
      }
      try {
        // Any failure leaves mySSLSocket unchanged; an unknown host gets its own message, and
        // other I/O errors keep their message.
        mySSLSocket = myXdebugCloudInitializer.registerUserId();
      }
      catch (UnknownHostException e) {
        throw new PhpDebugConnectionException(PhpBundle.message("xdebug.cloud.cannot.connect.unknown.host", e.getMessage()), e);
      }
      catch (IOException e) {
        throw new PhpDebugConnectionException(e.getMessage(), e);
      }
      if (LOG.isTraceEnabled()) {
        LOG.trace("Initializing connection to Xdebug Cloud took " + (System.currentTimeMillis() - stime) + "ms");
      }
    };
  }

  @Override
  public ThrowableRunnable<PhpDebugConnectionException> closeConnection() {
    // The field is cleared when closeConnection is called, not when the returned action runs, so
    // isConnectionOpened reports false right away and the action works on the captured socket.
    final var sslSocket = mySSLSocket;
    mySSLSocket = null;

    return () -> {
      try {
        myXdebugCloudInitializer.unregisterUserId();
        sslSocket.close();
      }
      catch (IOException e) {
        throw new PhpDebugConnectionException(e.getMessage(), e);
      }
    };
  }

  @Override
  public boolean isConnectionOpened() {
    // A socket whose input side was shut down counts as closed even if the socket itself is still
    // open.
    return mySSLSocket != null && !mySSLSocket.isClosed() && !mySSLSocket.isInputShutdown();
  }

  @Override
  public Socket waitForDebugSessionConnection() throws IOException {
    // Every call returns the same socket rather than waiting for a new one; before openConnection
    // succeeds it throws an IOException without a message.
    if (mySSLSocket == null) throw new IOException();
    return mySSLSocket;
  }

  @Override
  public @NotNull PhpDebugSocketDescriptor getDescriptor() {
    return myDescriptor;
  }

  @Override
  public @NotNull @Nls String getPresentableName() {
    return PhpBundle.message("xdebug.initializing.connection.xdebug.cloud");
  }
}
