package com.jetbrains.php.debug.connection;

import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.util.PathMappingSettings.PathMapping;
import com.jetbrains.php.config.servers.PhpServer;
import com.jetbrains.php.config.servers.PhpServersWorkspaceStateComponent;
import com.jetbrains.php.debug.PhpDebugUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides which project takes a debugger connection that no debug session asked for. Once the connection is established, the
 * projects that listen for connections are asked in turn; the first one that accepts it gets it together with the name of its
 * server whose path mappings cover the script. A connection no project accepts is detached, so that the script runs on.
 */
public abstract class PhpDebugExternalConnectionHandler<C extends PhpDebugConnection> implements ConnectionListener<C> {
  @NotNull private final C myConnection;
  @NotNull private final String myDebuggerId;
  @NotNull private final PhpListeningProjectsProvider myProjectsProvider;

  public PhpDebugExternalConnectionHandler(@NotNull C connection,
                                           @NotNull String debuggerId,
                                           @NotNull PhpListeningProjectsProvider projectsProvider) {
    myConnection = connection;
    myDebuggerId = debuggerId;
    myProjectsProvider = projectsProvider;
    connection.addListener(this);
  }

  @NotNull
  public C getConnection() {
    return myConnection;
  }

  @NotNull
  public String getDebuggerId() {
    return myDebuggerId;
  }

  @Override
  public void statusChanged(@NotNull C connection, @NotNull ConnectionStatus connectionStatus) {
    if (connectionStatus != ConnectionStatus.CONNECTED) return;
    // Decided once per connection.
    connection.removeListener(this);
    try {
      String remoteFilePath = extractPath(connection.getFilePath());
      for (Project project : myProjectsProvider.getListeningProjects()) {
        if (project.isDisposed()) continue;
        if (canAcceptConnection(project, "", remoteFilePath)) {
          handleConnection(connection, project, findServerName(project, remoteFilePath));
          return;
        }
      }
      connection.startDetach();
    }
    catch (RuntimeException e) {
      onErrorOccurred("Cannot accept debugger connection", String.valueOf(e.getMessage()), null);
    }
  }

  /**
   * The server of the project for this debugger whose path mappings cover the remote file; the one with the longest matching
   * remote root wins. Null when no server covers it.
   */
  @Nullable
  protected String findServerName(@NotNull Project project, @NotNull String remoteFilePath) {
    String bestName = null;
    int bestLength = -1;
    for (PhpServer server : PhpServersWorkspaceStateComponent.getInstance(project).getServers()) {
      if (!myDebuggerId.equals(server.getDebuggerId())) continue;
      for (PathMapping mapping : server.getMappings()) {
        String remoteRoot = mapping.getRemoteRoot();
        if (!remoteRoot.isEmpty() && remoteFilePath.startsWith(remoteRoot) && remoteRoot.length() > bestLength) {
          bestLength = remoteRoot.length();
          bestName = server.getName();
        }
      }
    }
    return bestName;
  }

  /**
   * Told when the connection cannot be handed over; the user is warned and the connection is detached.
   */
  protected void onErrorOccurred(@NotNull @Nls String errorTitle, @NotNull @Nls String errorMessage, @Nullable NotificationListener listener) {
    for (Project project : myProjectsProvider.getListeningProjects()) {
      PhpDebugUtil.NOTIFICATION_GROUP.createNotification(errorTitle, errorMessage, NotificationType.WARNING).setListener(listener).notify(project);
    }
    myConnection.startDetach();
  }

  protected abstract boolean canAcceptConnection(@NotNull Project project, @NotNull String requestUri, @NotNull String remoteFilePath);

  /**
   * The local form of the path the engine reports for the script.
   */
  @NotNull
  protected abstract String extractPath(@NotNull String remoteFilePath);

  protected abstract void handleConnection(@NotNull C connection, @NotNull Project project, @Nullable String serverName);
}
