/*
 * Asks the engine to redirect stdout, with REDIRECT_REGULAR_AND_IDE as parameter c.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

public class StdoutRedirectRequest extends StreamRedirectRequest {
  public StdoutRedirectRequest() {
    super("stdout", StreamRedirectRequest.REDIRECT_REGULAR_AND_IDE);
  }
}
