/*
 * Reply with id 1036 that, after the parent's fields, reads one string as the working directory.
 * getCWD returns null until deserialize has run, and the value is listed under "CWD".
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public class GetCWDResponse extends ZendDebugResponse {
  private String myCWD;

  @Override
  public short getMessageId() {
    return 1036;
  }

  @Override
  public ZendDebugResponse deserialize(DataInputStream inputStream) throws IOException {
    super.deserialize(inputStream);
    myCWD = ZendDebugUtil.readString(inputStream);
    return this;
  }

  public String getCWD() {
    return myCWD;
  }

  @Override
  protected void appendParameters(Map<String, String> result) {
    super.appendParameters(result);
    appendParameters(result, "CWD", myCWD);
  }
}
