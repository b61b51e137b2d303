/*
 * The two lifecycle states a ServerConnection reports to its listeners.
 */
package com.jetbrains.php.util.connection;

public enum ServerConnectionStatus {
  STARTED, STOPPED
}
