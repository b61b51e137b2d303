/*
 * Callback for observers of a debug connection, given that connection and its new ConnectionStatus
 * on each change.
 */
package com.jetbrains.php.debug.connection;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

public interface ConnectionListener<C extends PhpDebugConnection> extends EventListener {
  void statusChanged(@NotNull C connection, @NotNull ConnectionStatus connectionStatus);
}
