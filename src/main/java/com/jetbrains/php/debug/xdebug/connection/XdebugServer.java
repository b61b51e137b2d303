/*
 * Xdebug flavour of the generic debug server. The no-socket constructor listens on a new
 * incoming-connections server socket; the other accepts any socket implementation. Each accepted
 * stream pair becomes an XdebugConnection, and each connection gets an
 * XdebugExternalConnectionHandler bound back to this server.
 */
package com.jetbrains.php.debug.xdebug.connection;

import com.intellij.openapi.Disposable;
import com.jetbrains.php.debug.connection.PhpDebugExternalConnectionHandler;
import com.jetbrains.php.debug.connection.PhpDebugServer;
import com.jetbrains.php.util.connection.PhpIncomingDebugConnectionsServerSocket;
import com.jetbrains.php.util.connection.PhpIncomingDebugConnectionsSocket;

import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public class XdebugServer extends PhpDebugServer<XdebugConnection> {
  /**
   * Returned by getDescriptiveName as the human-readable server name.
   */
  public static final String DESCRIPTIVE_NAME = "Xdebug Server";

  public XdebugServer(@NotNull Disposable parentDisposable) {
    this(new PhpIncomingDebugConnectionsServerSocket(), parentDisposable);
  }

  public XdebugServer(@NotNull PhpIncomingDebugConnectionsSocket socket, @NotNull Disposable parentDisposable) {
    super(socket, parentDisposable);
  }

  @Override
  @NotNull
  public String getDescriptiveName() {
    return DESCRIPTIVE_NAME;
  }

  @Override
  protected XdebugConnection createConnection(@NotNull InputStream inputStream, @NotNull OutputStream outputStream) {
    return new XdebugConnection(inputStream, outputStream);
  }

  @Override
  protected PhpDebugExternalConnectionHandler<XdebugConnection> createExternalConnectionHandler(@NotNull XdebugConnection connection) {
    return new XdebugExternalConnectionHandler(connection, this);
  }
}
