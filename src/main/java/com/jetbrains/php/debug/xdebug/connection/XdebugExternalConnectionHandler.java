/*
 * Plugs Xdebug into the generic external-connection handling: the base class gets the
 * "php.debugger.XDebug" identifier and the owning server. Every incoming connection is accepted
 * regardless of project, URI or path. Remote file URLs become paths through
 * XdebugDriver.urlToPath. An accepted connection is handed to the project's Xdebug connections
 * manager, which schedules it under the given server name.
 */
package com.jetbrains.php.debug.xdebug.connection;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.debug.connection.PhpDebugExternalConnectionHandler;
import com.jetbrains.php.debug.xdebug.debugger.XdebugDriver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XdebugExternalConnectionHandler extends PhpDebugExternalConnectionHandler<XdebugConnection> {
  public XdebugExternalConnectionHandler(@NotNull XdebugConnection connection,
                                         @NotNull XdebugServer debugServer) {
    super(connection, "php.debugger.XDebug", debugServer);
  }

  @Override
  protected boolean canAcceptConnection(@NotNull Project project, @NotNull String requestUri, @NotNull String remoteFilePath) {
    return true;
  }

  @Override
  @NotNull
  protected String extractPath(@NotNull String remoteFilePath) {
    return XdebugDriver.urlToPath(remoteFilePath);
  }

  @Override
  protected void handleConnection(@NotNull XdebugConnection connection, @NotNull Project project, @Nullable String serverName) {
    // Looked up per project, so each project queues its own connections.
    final XdebugExternalConnectionsProjectManager projectManager = XdebugExternalConnectionsProjectManager.getInstance(project);

    projectManager.scheduleConnection(connection, serverName);
  }
}
