/*
 * Sends stop, and the reply is parsed as a StatusResponse.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

public class StopRequest extends DbgpRequest<StatusResponse> {
  public StopRequest() {
    super("stop");
  }
}
