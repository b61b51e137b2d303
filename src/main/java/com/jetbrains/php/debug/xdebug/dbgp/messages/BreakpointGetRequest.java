/*
 * Builds a 'breakpoint_get' command that asks the engine for one breakpoint, whose id is passed as
 * -d.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import org.jetbrains.annotations.NotNull;

public class BreakpointGetRequest extends DbgpRequest<BreakpointGetResponse> {
  public BreakpointGetRequest(@NotNull String breakpointId) {
    super("breakpoint_get");
    addParameter("d", breakpointId);
  }
}
