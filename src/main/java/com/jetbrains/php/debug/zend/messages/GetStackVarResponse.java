/*
 * Reply holding a variable's content as a string. deserialize lets the parent read its fields
 * first and then reads the string, and appendParameters adds that string as "var_content".
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public class GetStackVarResponse extends ZendDebugResponse {
  private String myVariableContent;

  @Override
  public short getMessageId() {
    return 1035;
  }

  @Override
  public ZendDebugResponse deserialize(DataInputStream in) throws IOException {
    // The parent's read must come first so that the stream is positioned at the content string.
    super.deserialize(in);
    myVariableContent = ZendDebugUtil.readString(in);
    return this;
  }

  @Override
  protected void appendParameters(Map<String, String> parameters) {
    super.appendParameters(parameters);
    appendParameters(parameters, "var_content", myVariableContent);
  }

  public String getVariableContent() {
    return myVariableContent;
  }
}
