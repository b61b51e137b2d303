/*
 * Builds a DBGp breakpoint request of type call, sending the given function name as m.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import org.jetbrains.annotations.NotNull;

public class MethodBreakpointSetRequest extends BreakpointSetRequest {
  public MethodBreakpointSetRequest(@NotNull final String functionName) {
    super();

    addParameter("t", "call");
    addParameter("m", functionName);
  }
}
