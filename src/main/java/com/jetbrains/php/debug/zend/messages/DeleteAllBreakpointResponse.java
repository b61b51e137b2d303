/*
 * Reply with id 1023 to request 23, adding no fields of its own.
 */
package com.jetbrains.php.debug.zend.messages;

public class DeleteAllBreakpointResponse extends ZendDebugResponse {
  @Override
  public short getMessageId() {
    return 1023;
  }
}
