/*
 * Three values a debug connection's status can take: not connected, connected, disconnected.
 */
package com.jetbrains.php.debug.connection;

public enum ConnectionStatus {
  NOT_CONNECTED,
  CONNECTED,
  DISCONNECTED
}
