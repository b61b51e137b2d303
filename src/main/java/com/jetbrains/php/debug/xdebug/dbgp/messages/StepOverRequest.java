/*
 * Sends step_over, and the reply is parsed as a StatusResponse.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

public class StepOverRequest extends DbgpRequest<StatusResponse> {
  public StepOverRequest() {
    super("step_over");
  }
}
