/*
 * Request 36 with no body of its own, answered by GetCWDResponse.
 */
package com.jetbrains.php.debug.zend.messages;

public class GetCWDRequest extends ZendDebugRequest<GetCWDResponse> {
  @Override
  public short getMessageId() {
    return 36;
  }
}
