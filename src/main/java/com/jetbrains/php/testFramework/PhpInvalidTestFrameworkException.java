/*
 * Unchecked exception that requires a non-null message and adds nothing else to RuntimeException.
 */
package com.jetbrains.php.testFramework;

import org.jetbrains.annotations.NotNull;

public class PhpInvalidTestFrameworkException extends RuntimeException {
  public PhpInvalidTestFrameworkException(@NotNull String message) {
    super(message);
  }
}
