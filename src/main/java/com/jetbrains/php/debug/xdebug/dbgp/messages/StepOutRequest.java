/*
 * Sends step_out, and the reply is parsed as a StatusResponse.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

public class StepOutRequest extends DbgpRequest<StatusResponse> {
  public StepOutRequest() {
    super("step_out");
  }
}
