/*
 * Request 10014 with no body of its own, answered by GetCodeCoverageResponse.
 */
package com.jetbrains.php.debug.zend.messages;

public class GetCodeCoverageRequest extends ZendDebugRequest<GetCodeCoverageResponse> {
  @Override
  public short getMessageId() {
    return 10014;
  }
}
