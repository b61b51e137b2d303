package com.jetbrains.php.profiler;

/**
 * A profiler snapshot does not have the expected format (or its calls do not balance).
 */
public class PhpSnapshotFormatException extends Exception {
  /**
   * Only a message is carried; no cause is attached.
   */
  public PhpSnapshotFormatException(String message) {
    super(message);
  }
}
