/*
 * Request with message id 10011 that sends only what the parent serializes and expects a
 * GetProfilerInfoResponse.
 */
package com.jetbrains.php.debug.zend.messages;

public class GetProfilerInfoRequest extends ZendDebugRequest<GetProfilerInfoResponse> {
  @Override
  public short getMessageId() {
    return 10011;
  }
}
