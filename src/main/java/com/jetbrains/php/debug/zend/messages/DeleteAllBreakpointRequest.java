/*
 * Request 23 with no body of its own, answered by DeleteAllBreakpointResponse.
 */
package com.jetbrains.php.debug.zend.messages;

public class DeleteAllBreakpointRequest extends ZendDebugRequest<DeleteAllBreakpointResponse> {
  @Override
  public short getMessageId() {
    return 23;
  }
}
