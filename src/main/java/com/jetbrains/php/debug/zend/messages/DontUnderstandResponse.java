/*
 * Response with id 1000 whose body is only a request id. deserialize reads that one int without
 * calling the parent, and the parameter map likewise holds only "request_id".
 */
package com.jetbrains.php.debug.zend.messages;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public class DontUnderstandResponse extends ZendDebugResponse {
  @Override
  public short getMessageId() {
    return 1000;
  }

  @Override
  public ZendDebugResponse deserialize(DataInputStream inputStream) throws IOException {
    myRequestId = inputStream.readInt();
    return this;
  }

  @Override
  protected void appendParameters(Map<String, String> result) {
    appendParameters(result, "request_id", myRequestId);
  }
}
