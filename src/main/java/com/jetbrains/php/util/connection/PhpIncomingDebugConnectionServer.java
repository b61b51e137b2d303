/*
 * Registry of per-session handlers for incoming debug connections of type C. A handler is
 * registered under a session id that is either generated or passed in, and is later removed by
 * that id. isRegistered tells whether an id is currently taken, and generateNewSessionId produces
 * a new id.
 */
package com.jetbrains.php.util.connection;

import com.intellij.execution.ExecutionException;
import com.jetbrains.php.debug.connection.PhpDebugConnection;
import com.jetbrains.php.debug.connection.PhpDebugSessionId;

import org.jetbrains.annotations.NotNull;

public interface PhpIncomingDebugConnectionServer<C extends PhpDebugConnection> {
  PhpDebugSessionId registerSessionHandler(boolean generateNewSessionId,
                                           @NotNull ConnectionHandler<C> handler) throws ExecutionException;

  void registerSessionHandler(@NotNull String sessionId,
                              boolean acceptExisting,
                              @NotNull ConnectionHandler<C> handler) throws ExecutionException;

  String generateNewSessionId();

  boolean isRegistered(@NotNull String sessionId);

  void unregisterSessionHandler(@NotNull String sessionId);
}
