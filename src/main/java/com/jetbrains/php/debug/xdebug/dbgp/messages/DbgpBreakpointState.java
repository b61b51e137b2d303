/*
 * Maps the breakpoint state strings 'enabled' and 'disabled' to enum values and back from the wire
 * form.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public enum DbgpBreakpointState {
  ENABLED("enabled"),
  DISABLED("disabled");

  private final String mySerialized;

  DbgpBreakpointState(String serialized) {
    mySerialized = serialized;
  }

  /**
   * Compares exactly and case-sensitively against each serialized form in declaration order;
   * anything else, e.g. 'Enabled', throws IOException.
   */
  public static DbgpBreakpointState deserialize(@NotNull String serializedBreakpointState) throws IOException {
    for (DbgpBreakpointState reason : values()) {
      if (reason.mySerialized.equals(serializedBreakpointState)) {
        return reason;
      }
    }
    throw new IOException("Unknown breakpoint state: " + serializedBreakpointState);
  }
}
