/*
 * Application service that keeps at most one broadcasting server per listening port. Under myLock,
 * start returns an existing server when both ports match, fails when the listening port is already
 * used with a different debug port, and otherwise creates, records and starts a new server.
 * statusChanged removes a server from the list once it reports STOPPED, so a later start on that
 * port builds a fresh one.
 */
package com.jetbrains.php.debug.zend.settingsBroadcasting;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.util.connection.ServerConnectionListener;
import com.jetbrains.php.util.connection.ServerConnectionStatus;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ZendDebuggerBroadcastingServerConnectionManager implements ServerConnectionListener<ZendDebuggerBroadcastingServer>,
                                                                        Disposable {

  private final ArrayList<ZendDebuggerBroadcastingServer> myServerConnections = new ArrayList<>();
  private final Object myLock = new Object();

  @NotNull
  public ZendDebuggerBroadcastingServer start(@NotNull Project project, int serverPort, int debugPort) throws ExecutionException {
    ZendDebuggerBroadcastingServer serverConnection;
    synchronized (myLock) {
      for (ZendDebuggerBroadcastingServer connection : myServerConnections) {
        // The listening port identifies a server, so repeated start calls with identical ports
        // share one instance.
        if (connection.getPort() == serverPort) {
          if (connection.getZendDebuggerPort() == debugPort) {
            return connection;
          }
          throw new ExecutionException(PhpBundle.message("zend.debugger.settings.broadcasting.is.already.launched"));
        }
      }
      serverConnection = new ZendDebuggerBroadcastingServer(project, debugPort, this);
      myServerConnections.add(serverConnection);
      // The manager is added as a listener before startListening, so any status change reported
      // during startup reaches statusChanged.
      serverConnection.addListener(this);
      serverConnection.startListening(serverPort, null);
    }
    return serverConnection;
  }

  @Override
  public void statusChanged(@NotNull ZendDebuggerBroadcastingServer connection, ServerConnectionStatus status) {
    synchronized (myLock) {
      // Other statuses are ignored; only a stop detaches the manager and frees the port for a new
      // server.
      if (status == ServerConnectionStatus.STOPPED) {
        connection.removeListener(this);
        myServerConnections.remove(connection);
      }
    }
  }

  @Override
  public void dispose() {
  }

  public static ZendDebuggerBroadcastingServerConnectionManager getInstance() {
    return ApplicationManager.getApplication().getService(ZendDebuggerBroadcastingServerConnectionManager.class);
  }
}
