/*
 * Request 31 that sends one expression string, written after the parent's fields, and is answered
 * by EvalResponse. The expression is listed under "expr" in the parameter map.
 */
package com.jetbrains.php.debug.zend.messages;

import com.jetbrains.php.debug.zend.ZendDebugUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class EvalRequest extends ZendDebugRequest<EvalResponse> {
  private final String myExpression;

  public EvalRequest(final @NotNull String expression) {
    myExpression = expression;
  }

  @Override
  public short getMessageId() {
    return 31;
  }

  @Override
  public void serialize(DataOutputStream outputStream) throws IOException {
    super.serialize(outputStream);
    ZendDebugUtil.writeString(outputStream, myExpression);
  }

  @Override
  protected void appendParameters(Map<String, String> result) {
    super.appendParameters(result);
    appendParameters(result, "expr", myExpression);
  }
}
