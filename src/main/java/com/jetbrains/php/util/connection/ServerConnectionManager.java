/*
 * Keeps one server connection per port requested through start. start returns a listed connection
 * on that port, or creates, lists and starts a new one. A connection is removed from the list when
 * it reports STOPPED.
 */
package com.jetbrains.php.util.connection;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.Disposable;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public abstract class ServerConnectionManager<S extends ServerConnection> implements ServerConnectionListener<S>, Disposable {
  private final ArrayList<S> myServerConnections = new ArrayList<>();
  private final Object myLock = new Object();

  public @NotNull S start(int port) throws ExecutionException {
    synchronized (myLock) {
      // Linear scan by port; a match is returned as it is and is not restarted.
      for (S s : myServerConnections) {
        if (s.getDescriptor().getPort() == port) {
          return s;
        }
      }
      S result = createServer();
      myServerConnections.add(result);
      // The manager subscribes before startListening, so it hears STARTED and any later STOPPED.
      result.addListener(this);
      result.startListening(port, null);
      return result;
    }
  }

  @Override
  public void statusChanged(@NotNull S connection, ServerConnectionStatus status) {
    synchronized (myLock) {
      // Only STOPPED is acted on; after removal, a later start on the same port creates a new
      // server.
      if (status == ServerConnectionStatus.STOPPED) {
        connection.removeListener(this);
        myServerConnections.remove(connection);
      }
    }
  }

  protected abstract @NotNull S createServer();

  @Override
  public void dispose() {
  }
}
