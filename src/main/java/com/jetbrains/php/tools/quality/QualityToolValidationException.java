/*
 * Checked exception that carries only a message, with no cause.
 */
package com.jetbrains.php.tools.quality;

public class QualityToolValidationException extends Exception {
  public QualityToolValidationException(final String message) {
    super(message);
  }
}
