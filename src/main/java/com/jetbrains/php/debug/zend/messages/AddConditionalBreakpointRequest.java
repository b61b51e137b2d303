/*
 * Conditional breakpoint request. The parent writes the conditional type and the caller's
 * lifetime, then this class appends the condition string, so the stream holds type, lifetime and
 * condition in that order. The condition is also listed under "condition" in the parameter map.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

public class AddConditionalBreakpointRequest extends AddBreakpointRequest {
  private final String myCondition;

  public AddConditionalBreakpointRequest(final short lifetime, final String condition) {
    super(CONDITIONAL_BREAKPOINT_TYPE, lifetime);
    myCondition = condition;
  }

  @Override
  public void serialize(DataOutputStream outputStream) throws IOException {
    super.serialize(outputStream);
    ZendDebugUtil.writeString(outputStream, myCondition);
  }

  @Override
  protected void appendParameters(Map<String, String> result) {
    super.appendParameters(result);
    appendParameters(result, "condition", myCondition);
  }
}
