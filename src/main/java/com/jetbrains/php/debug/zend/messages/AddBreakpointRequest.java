/*
 * Base for the add-breakpoint requests, sent with message id 21 and answered by
 * AddBreakpointResponse. After the parent's fields, it writes the type and then the lifetime as
 * two 16-bit values. Subclasses append their own fields after these, so type and lifetime always
 * come before the breakpoint details on the wire.
 */
package com.jetbrains.php.debug.zend.messages;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

public abstract class AddBreakpointRequest extends ZendDebugRequest<AddBreakpointResponse> {
  public static final short LINE_BREAKPOINT_TYPE = 0x01;
  public static final short CONDITIONAL_BREAKPOINT_TYPE = 0x02;
  public static final short ONETIME_BREAKPOINT_LIFETIME = 0x01;
  public static final short PERMANENT_BREAKPOINT_LIFETIME = 0x02;

  private final short myType;
  private final short myLifetime;

  /**
   * Each subclass fixes the type, while the lifetime comes from the caller and is stored and
   * written without any check.
   */
  protected AddBreakpointRequest(final short type, final short lifetime) {
    myType = type;
    myLifetime = lifetime;
  }

  @Override
  public short getMessageId() {
    return 21;
  }

  @Override
  public void serialize(DataOutputStream outputStream) throws IOException {
    super.serialize(outputStream);
    outputStream.writeShort(myType);
    outputStream.writeShort(myLifetime);
  }

  @Override
  protected void appendParameters(Map<String, String> result) {
    super.appendParameters(result);
    appendParameters(result, "type", myType);
    appendParameters(result, "lifetime", myLifetime);
  }
}
