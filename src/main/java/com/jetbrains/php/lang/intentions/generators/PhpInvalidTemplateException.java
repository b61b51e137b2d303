/*
 * Checked exception raised when constructor template text cannot be parsed into a method.
 */
package com.jetbrains.php.lang.intentions.generators;

public class PhpInvalidTemplateException extends Exception {
  public PhpInvalidTemplateException(String message) {
    super(message);
  }
}
