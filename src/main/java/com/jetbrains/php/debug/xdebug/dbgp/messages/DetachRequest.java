/*
 * The detach command, with no extra flags, answered by a StatusResponse.
 */
package com.jetbrains.php.debug.xdebug.dbgp.messages;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public class DetachRequest extends DbgpRequest<StatusResponse> {
  public DetachRequest() {
    super(DETACH_REQUEST);
  }
}
