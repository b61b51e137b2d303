/*
 * Checked exception that carries only a message, for PHPUnit configuration errors.
 */
package com.jetbrains.php.phpunit;

public class PhpUnitConfigurationException extends Exception {
  public PhpUnitConfigurationException(String s) {
    super(s);
  }
}
