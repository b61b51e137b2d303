/*
 * Immutable record of the exception a break stopped on: its name, message and an optional code.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import org.jetbrains.annotations.Nullable;

public class DbgpExceptionBreak {
  private final String myExceptionName;
  private final String myMessage;
  private final String myCode;

  public DbgpExceptionBreak(String exceptionName, String message, @Nullable String code) {
    myCode = code;
    myExceptionName = exceptionName;
    myMessage = message;
  }

  public String getExceptionName() {
    return myExceptionName;
  }

  public String getMessage() {
    return myMessage;
  }

  @Nullable
  public String getCode() {
    return myCode;
  }

  /**
   * A missing code prints as code='null', since string concatenation renders null that way.
   */
  @Override
  public String toString() {
    return "Exception {name='" + myExceptionName + "', message='" + myMessage + "', code='" + myCode + "'}";
  }
}
