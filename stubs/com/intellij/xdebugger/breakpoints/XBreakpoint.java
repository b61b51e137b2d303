// Stand-in for the IDE platform's XBreakpoint: a breakpoint of some type, with its properties, condition and log expression.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.util.UserDataHolder;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XBreakpoint<P extends XBreakpointProperties> extends UserDataHolder {
  boolean isEnabled();

  void setEnabled(boolean enabled);

  @NotNull XBreakpointType<?, P> getType();

  P getProperties();

  @Nullable XSourcePosition getSourcePosition();

  @NotNull SuspendPolicy getSuspendPolicy();

  void setSuspendPolicy(@NotNull SuspendPolicy policy);

  boolean isLogMessage();

  void setLogMessage(boolean logMessage);

  boolean isLogStack();

  @Nullable XExpression getConditionExpression();

  void setConditionExpression(@Nullable XExpression condition);

  @Nullable XExpression getLogExpressionObject();

  void setLogExpressionObject(@Nullable XExpression expression);

  default @Nullable String getCondition() {
    XExpression condition = getConditionExpression();
    return condition == null ? null : condition.getExpression();
  }

  default @Nullable String getLogExpression() {
    XExpression expression = getLogExpressionObject();
    return expression == null ? null : expression.getExpression();
  }

  long getTimeStamp();
}
