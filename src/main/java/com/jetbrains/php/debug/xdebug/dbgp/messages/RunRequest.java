/*
 * Builds the DBGp run command, which takes no parameters; its reply is parsed as a StatusResponse.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

public class RunRequest extends DbgpRequest<StatusResponse> {
  public RunRequest() {
    super("run");
  }
}
