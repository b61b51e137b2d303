// Stand-in for the IDE platform's XBreakpointBase: a breakpoint's state (enabled, policy, condition, log expression, properties).
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.SuspendPolicy;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XBreakpointBase<P extends XBreakpointProperties> extends UserDataHolderBase implements XBreakpoint<P> {
  private final XBreakpointType<?, P> myType;
  private final P myProperties;
  private final long myTimeStamp = System.currentTimeMillis();
  private boolean myEnabled = true;
  private SuspendPolicy mySuspendPolicy = SuspendPolicy.ALL;
  private boolean myLogMessage;
  private XExpression myCondition;
  private XExpression myLogExpression;

  public XBreakpointBase(@NotNull XBreakpointType<?, P> type, @Nullable P properties) {
    myType = type;
    myProperties = properties;
  }

  @Override public boolean isEnabled() { return myEnabled; }
  @Override public void setEnabled(boolean enabled) { myEnabled = enabled; }
  @Override public @NotNull XBreakpointType<?, P> getType() { return myType; }
  @Override public P getProperties() { return myProperties; }
  /**
   * Always null here; the platform asks the breakpoint's type for the position.
   */
  @Override public @Nullable XSourcePosition getSourcePosition() { return null; }
  @Override public @NotNull SuspendPolicy getSuspendPolicy() { return mySuspendPolicy; }
  @Override public void setSuspendPolicy(@NotNull SuspendPolicy policy) { mySuspendPolicy = policy; }
  @Override public boolean isLogMessage() { return myLogMessage; }
  @Override public void setLogMessage(boolean logMessage) { myLogMessage = logMessage; }
  /**
   * Always false here; the platform keeps a flag the user sets.
   */
  @Override public boolean isLogStack() { return false; }
  @Override public @Nullable XExpression getConditionExpression() { return myCondition; }
  @Override public void setConditionExpression(@Nullable XExpression condition) { myCondition = condition; }
  @Override public @Nullable XExpression getLogExpressionObject() { return myLogExpression; }
  @Override public void setLogExpressionObject(@Nullable XExpression expression) { myLogExpression = expression; }
  @Override public long getTimeStamp() { return myTimeStamp; }
}
