/*
 * Request 10013 with no body of its own, answered by GetCallTraceResponse.
 */
package com.jetbrains.php.debug.zend.messages;

public class GetCallTraceRequest extends ZendDebugRequest<GetCallTraceResponse> {
  @Override
  public short getMessageId() {
    return 10013;
  }
}
