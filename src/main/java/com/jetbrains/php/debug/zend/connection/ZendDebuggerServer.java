/*
 * Listening server for incoming Zend Debugger connections. The base class accepts sockets through
 * PhpIncomingDebugConnectionsServerSocket. For each socket, this class builds a
 * ZendDebuggerConnection over its streams and a ZendDebuggerExternalConnectionHandler that decides
 * whether to accept it. The server's lifetime is tied to parentDisposable.
 */
package com.jetbrains.php.debug.zend.connection;

import com.intellij.openapi.Disposable;
import com.jetbrains.php.debug.connection.PhpDebugExternalConnectionHandler;
import com.jetbrains.php.debug.connection.PhpDebugServer;
import com.jetbrains.php.util.connection.PhpIncomingDebugConnectionsServerSocket;

import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public class ZendDebuggerServer extends PhpDebugServer<ZendDebuggerConnection> {
  /**
   * Returned by getDescriptiveName.
   */
  public static final String DESCRIPTIVE_NAME = "Zend Debugger Server";

  public ZendDebuggerServer(@NotNull Disposable parentDisposable) {
    super(new PhpIncomingDebugConnectionsServerSocket(), parentDisposable);
  }

  @Override
  @NotNull
  public String getDescriptiveName() {
    return DESCRIPTIVE_NAME;
  }

  @Override
  protected ZendDebuggerConnection createConnection(@NotNull InputStream inputStream,
                                                    @NotNull OutputStream outputStream) {
    return new ZendDebuggerConnection(inputStream, outputStream);
  }

  @Override
  protected PhpDebugExternalConnectionHandler<ZendDebuggerConnection> createExternalConnectionHandler(@NotNull ZendDebuggerConnection connection) {
    // The handler is given this server along with the connection it judges.
    return new ZendDebuggerExternalConnectionHandler(connection, this);
  }
}
