// Stand-in for the IDE platform's InvalidDataException: stored settings that cannot be read.
package com.intellij.openapi.util;

/**
 * Unchecked here; the platform's exception is checked.
 */
public class InvalidDataException extends RuntimeException {
  public InvalidDataException() { }

  public InvalidDataException(String message) { super(message); }

  public InvalidDataException(Throwable cause) { super(cause); }

  public InvalidDataException(String message, Throwable cause) { super(message, cause); }
}
