/*
 * Reply with id 1021 to message 21. After the parent's fields, it reads one 32-bit breakpoint id,
 * the same int type that DeleteBreakpointRequest takes.
 */
package com.jetbrains.php.debug.zend.messages;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

public class AddBreakpointResponse extends ZendDebugResponse {

  /**
   * Stays 0 until deserialize has run.
   */
  private int myBreakpointId;

  @Override
  public short getMessageId() {
    return 1021;
  }

  @Override
  public ZendDebugResponse deserialize(DataInputStream inputStream) throws IOException {
    super.deserialize(inputStream);
    myBreakpointId = inputStream.readInt();
    return this;
  }

  public int getBreakpointId() {
    return myBreakpointId;
  }

  @Override
  protected void appendParameters(Map<String, String> result) {
    super.appendParameters(result);
    appendParameters(result, "breakpoint_id", myBreakpointId);
  }
}
