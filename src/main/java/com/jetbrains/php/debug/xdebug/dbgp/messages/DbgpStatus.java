/*
 * Turns the state word of a reply into an enum constant, matching each constant's stored text
 * exactly and case-sensitively.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public enum DbgpStatus {
  STARTING("starting"), STOPPING("stopping"), STOPPED("stopped"), RUNNING("running"), BREAK("break");
  private final String mySerialized;

  DbgpStatus(String serialized) {
    mySerialized = serialized;
  }

  /**
   * Decode status from a string.
   */
  public static DbgpStatus deserialize(@NotNull final String serializedStatus) throws IOException {
    for (final DbgpStatus status : values()) {
      if (status.mySerialized.equals(serializedStatus)) {
        return status;
      }
    }
    // Any other word, including an empty one, raises IOException rather than returning null.
    throw new IOException("");
  }
}
