/*
 * An immutable holder for the session id string that is returned when a handler is registered.
 */
package com.jetbrains.php.debug.connection;

import org.jetbrains.annotations.NotNull;

public class PhpDebugSessionId {
  private final String mySessionId;

  public PhpDebugSessionId(@NotNull String sessionId) {
    mySessionId = sessionId;
  }

  @NotNull
  public String getSessionId() {
    return mySessionId;
  }
}
