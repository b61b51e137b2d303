/*
 * A checked exception whose message is the SDK class name passed to it.
 */
package com.jetbrains.php.run.remote;

public class PhpInvalidSdkTypeException extends Exception {
  public PhpInvalidSdkTypeException(String unknownSdkClassName) {
    super(unknownSdkClassName);
  }
}
