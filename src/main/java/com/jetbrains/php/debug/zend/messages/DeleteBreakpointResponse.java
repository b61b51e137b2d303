/*
 * Reply with id 1022 to request 22, adding no fields of its own.
 */
package com.jetbrains.php.debug.zend.messages;

public class DeleteBreakpointResponse extends ZendDebugResponse {
  @Override
  public short getMessageId() {
    return 1022;
  }
}
