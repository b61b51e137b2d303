/*
 * Adds the flags -t exception and -x with the given exception name, after any flags the superclass
 * constructor added.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import org.jetbrains.annotations.NotNull;

public class ExceptionBreakpointSetRequest extends BreakpointSetRequest {

  public ExceptionBreakpointSetRequest(@NotNull String exception) {
    super();
    addParameter("t", "exception");
    addParameter("x", exception);
  }
}
