/*
 * Plain TCP listening socket for debug connections, whose only state is the ServerSocket field,
 * non-null while open. openConnection binds it and returns EMPTY_INIT, so no further setup runs.
 * waitForDebugSessionConnection blocks in accept. closeConnection detaches the socket at once and
 * defers the real close to the returned runnable.
 */
package com.jetbrains.php.util.connection;

import com.intellij.execution.ExecutionException;
import com.intellij.util.ThrowableRunnable;
import com.jetbrains.php.PhpBundle;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpIncomingDebugConnectionsServerSocket implements PhpIncomingDebugConnectionsSocket {
  private static final String LOCALHOST = "127.0.0.1";

  private ServerSocket myServerSocket;

  @Override
  public ThrowableRunnable<PhpDebugConnectionException> openConnection(int port) throws ExecutionException {
    try {
      // The backlog is 50. The bind address comes from the php.debug.listen.host system property
      // and defaults to loopback.
      myServerSocket = new ServerSocket(port, 50, java.net.InetAddress.getByName(System.getProperty("php.debug.listen.host", LOCALHOST)));
    }
    catch (Exception e) {
      throw new ExecutionException(PhpBundle.message("connection.port.is.busy", String.valueOf(port)));
    }

    return EMPTY_INIT;
  }

  @Override
  public Socket waitForDebugSessionConnection() throws IOException {
    return myServerSocket.accept();
  }

  @Override
  public @NotNull PhpDebugSocketDescriptor getDescriptor() {
    // A port of -1 stands for no open socket.
    int port = myServerSocket == null ? -1 : myServerSocket.getLocalPort();
    return new PhpDebugSocketDescriptor("", LOCALHOST, port);
  }

  @Override
  public @NotNull @Nls String getPresentableName() {
    return PhpBundle.message("xdebug.initializing.connection.debugger");
  }

  @Override
  public boolean isConnectionOpened() {
    return myServerSocket != null;
  }

  @Override
  public ThrowableRunnable<PhpDebugConnectionException> closeConnection() {
    ServerSocket serverSocket = myServerSocket;
    // Clearing the field first makes isConnectionOpened false straight away, so ServerConnection's
    // accept loop stops. The close, which also breaks a blocked accept, happens only when the
    // runnable runs.
    myServerSocket = null;
    return () -> {
      try {
        serverSocket.close();
      }
      catch (IOException e) {
        throw new PhpDebugConnectionException(e.getMessage(), e);
      }
    };
  }
}
