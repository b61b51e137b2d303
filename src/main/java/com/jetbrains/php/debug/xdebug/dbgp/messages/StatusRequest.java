/*
 * Builds the DBGp status command, which has no parameters and is answered by a StatusResponse.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

public class StatusRequest extends DbgpRequest<StatusResponse> {
  public StatusRequest() {
    super("status");
  }
}
