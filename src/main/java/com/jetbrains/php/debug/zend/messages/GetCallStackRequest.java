/*
 * Request 34 with no body of its own, answered by GetCallStackResponse.
 */
package com.jetbrains.php.debug.zend.messages;

public class GetCallStackRequest extends ZendDebugRequest<GetCallStackResponse> {
  @Override
  public short getMessageId() {
    return 34;
  }
}
