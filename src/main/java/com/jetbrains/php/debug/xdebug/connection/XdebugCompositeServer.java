/*
 * Presents several incoming debug connection servers as one, so a session handler registered here
 * is registered with every server under the same id. New ids come from the first server and are
 * regenerated until no server reports them as registered. Unregistering is passed on to every
 * server in the same way.
 */
package com.jetbrains.php.debug.xdebug.connection;

import com.intellij.execution.ExecutionException;
import com.jetbrains.php.debug.connection.PhpDebugSessionId;
import com.jetbrains.php.util.connection.ConnectionHandler;
import com.jetbrains.php.util.connection.PhpIncomingDebugConnectionServer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XdebugCompositeServer implements PhpIncomingDebugConnectionServer<XdebugConnection> {

  /**
   * The list is copied at construction, so later changes to the caller's list do not change which
   * servers receive calls.
   */
  private final List<PhpIncomingDebugConnectionServer<XdebugConnection>> myServers;

  public XdebugCompositeServer(@NotNull List<PhpIncomingDebugConnectionServer<XdebugConnection>> servers) {
    // This is only checked when assertions are enabled; an empty list would otherwise fail later
    // at get(0) in generateNewSessionId.
    assert servers.size() > 0;
    myServers = new ArrayList<>(servers);
  }

  @Override
  public PhpDebugSessionId registerSessionHandler(boolean permanent,
                                                  @NotNull ConnectionHandler<XdebugConnection> handler) throws ExecutionException {
    // The id is unique across all servers, not just the first.
    String sessionId = generateNewSessionId();
    for (var server : myServers) {
      server.registerSessionHandler(sessionId, permanent, handler);
    }
    return new PhpDebugSessionId(sessionId);
  }

  @Override
  public void registerSessionHandler(@NotNull String sessionId, boolean permanent,
                                     @NotNull ConnectionHandler<XdebugConnection> handler) throws ExecutionException {
    for (var server : myServers) {
      server.registerSessionHandler(sessionId, permanent, handler);
    }
  }

  @Override
  @NotNull
  public String generateNewSessionId() {
    var server = myServers.get(0);
    String newId;
    // The loop body is empty: each round asks the first server for a new candidate and stops at
    // the first id that no server has registered.
    for (newId = server.generateNewSessionId(); isRegistered(String.valueOf(newId)); newId = server.generateNewSessionId()) {
      // repeat until unique id generated
    }
    return String.valueOf(newId);
  }

  @Override
  public boolean isRegistered(@NotNull String sessionId) {
    for (var server : myServers) {
      // Returns as soon as any server knows the id, so the remaining servers are not queried.
      if (server.isRegistered(sessionId)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void unregisterSessionHandler(@NotNull String sessionId) {
    for (var server : myServers) {
      server.unregisterSessionHandler(sessionId);
    }
  }
}
