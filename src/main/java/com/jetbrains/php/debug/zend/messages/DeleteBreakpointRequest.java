/*
 * Request 22 that removes one breakpoint. After the parent's fields, it writes the breakpoint id
 * as a 32-bit int, the same type AddBreakpointResponse reads, and lists it under "breakpoint_id".
 */
package com.jetbrains.php.debug.zend.messages;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

public class DeleteBreakpointRequest extends ZendDebugRequest<DeleteBreakpointResponse> {
  private final int myBreakpointId;

  public DeleteBreakpointRequest(final int breakpointId) {
    myBreakpointId = breakpointId;
  }

  @Override
  public short getMessageId() {
    return 22;
  }

  @Override
  public void serialize(DataOutputStream outputStream) throws IOException {
    super.serialize(outputStream);
    outputStream.writeInt(myBreakpointId);
  }

  @Override
  protected void appendParameters(Map<String, String> result) {
    super.appendParameters(result);
    appendParameters(result, "breakpoint_id", myBreakpointId);
  }
}
