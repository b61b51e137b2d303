package com.jetbrains.php.debug.zend.messages.auxiliary;

import com.jetbrains.php.debug.zend.messages.EvalRequest;

/**
 * Internal evaluation request. Message of this type is used to set working directory for the script in debugee.
 * @see EvalRequest
 */
public class SetCWDRequest extends EvalRequest {
  /**
   * The path is escaped before it goes into chdir('...'), so a quote or backslash in it stays
   * inside the literal.
   */
  public SetCWDRequest(String cwd) {
    super(String.format("chdir('%1$s')", escape(cwd)));
  }

  // Escapes the value for use inside a single-quoted PHP string literal
  private static String escape(String value) {
    if (value == null) {
      return null;
    }
    return value.replace("\\", "\\\\").replace("'", "\\'");
  }
}
