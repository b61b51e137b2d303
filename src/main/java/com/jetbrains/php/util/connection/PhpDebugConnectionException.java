/*
 * Checked exception carrying a localized message and the underlying cause of a debug-connection
 * failure.
 */
package com.jetbrains.php.util.connection;

import org.jetbrains.annotations.Nls;

public class PhpDebugConnectionException extends Exception {
  public PhpDebugConnectionException(@Nls String message, Throwable cause) {
    super(message, cause);
  }
}
