/*
 * Builds the DBGP 'break' command, answered by a status response.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

public class BreakRequest extends DbgpRequest<StatusResponse> {
  public BreakRequest() {
    super("break");
  }
}
