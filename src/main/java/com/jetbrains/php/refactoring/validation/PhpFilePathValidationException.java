/*
 * A checked exception that carries nothing but a message string.
 */
package com.jetbrains.php.refactoring.validation;

public class PhpFilePathValidationException extends Exception {
  public PhpFilePathValidationException(String message) {
    super(message);
  }
}
