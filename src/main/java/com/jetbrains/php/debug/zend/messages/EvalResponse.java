/*
 * Reply with id 1031 to request 31. After the parent's fields, it reads one string into the
 * result, which getResult returns; the result stays null until deserialize has run.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public class EvalResponse extends ZendDebugResponse {
  private String myResult;

  @Override
  public short getMessageId() {
    return 1031;
  }

  public String getResult() {
    return myResult;
  }

  @Override
  public ZendDebugResponse deserialize(DataInputStream inputStream) throws IOException {
    super.deserialize(inputStream);
    myResult = ZendDebugUtil.readString(inputStream);
    return this;
  }

  @Override
  protected void appendParameters(Map<String, String> result) {
    super.appendParameters(result);
    appendParameters(result, "result", myResult);
  }
}
