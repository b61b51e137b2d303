// Stand-in for the IDE platform's WriteExternalException: settings that cannot be stored (or need not be).
package com.intellij.openapi.util;

public class WriteExternalException extends RuntimeException {
  public WriteExternalException() { }

  public WriteExternalException(String message) { super(message); }

  public WriteExternalException(String message, Throwable cause) { super(message, cause); }
}
