/*
 * Receives each status change of a ServerConnection subtype C, together with the new status.
 */
package com.jetbrains.php.util.connection;

import java.util.EventListener;

public interface ServerConnectionListener<C extends ServerConnection> extends EventListener {
  void statusChanged(C connection, ServerConnectionStatus status);
}
