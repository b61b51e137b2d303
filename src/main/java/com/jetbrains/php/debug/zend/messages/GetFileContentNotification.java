/*
 * Debugger notification holding an int parameter and a file name. deserialize reads them from the
 * stream and returns the same instance. appendParameters adds them under the keys "param1" and
 * "filename" after the parent's entries.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public class GetFileContentNotification extends ZendDebugDebuggerNotification {
  private int myParam1;
  private String myFileName;

  @Override
  public ZendDebugDebuggerNotification deserialize(DataInputStream in) throws IOException {
    // The int comes before the name on the wire; swapping these two reads would misparse the
    // message.
    myParam1 = in.readInt();
    myFileName = ZendDebugUtil.readString(in);
    return this;
  }

  @Override
  public short getMessageId() {
    return 10001;
  }

  public int getParam1() {
    return myParam1;
  }

  public String getFileName() {
    return myFileName;
  }

  @Override
  protected void appendParameters(Map<String, String> parameters) {
    super.appendParameters(parameters);
    appendParameters(parameters, "param1", myParam1);
    appendParameters(parameters, "filename", myFileName);
  }
}
