/*
 * Maps the reason word of a debugger reply to an enum constant by matching each constant's stored
 * text exactly.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public enum DbgpReason {
  OK("ok"), ERROR("error"), ABORTED("aborted"), EXCEPTION("exception");

  private final String mySerialized;

  DbgpReason(String serialized) {
    mySerialized = serialized;
  }

  /**
   * Converts a string to a DbgpReason object.
   */
  public static DbgpReason deserialize(@NotNull final String serializedReason) throws IOException {
    for (final DbgpReason reason : values()) {
      if (reason.mySerialized.equals(serializedReason)) {
        return reason;
      }
    }
    // Any unknown or differently cased word, such as "OK", raises IOException instead of returning
    // null.
    throw new IOException("");
  }
}
