/*
 * Sends step_into, and the reply is parsed as a StatusResponse.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

public class StepIntoRequest extends DbgpRequest<StatusResponse> {
  public StepIntoRequest() {
    super("step_into");
  }
}
