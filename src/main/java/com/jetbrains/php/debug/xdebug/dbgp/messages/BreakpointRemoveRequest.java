/*
 * Builds a 'breakpoint_remove' command that deletes the breakpoint whose id is sent as the -d
 * parameter.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

import org.jetbrains.annotations.NotNull;

public class BreakpointRemoveRequest extends DbgpRequest<BreakpointRemoveResponse> {

  public BreakpointRemoveRequest(@NotNull String breakpointId) {
    super("breakpoint_remove");
    addParameter("d", breakpointId);
  }
}
