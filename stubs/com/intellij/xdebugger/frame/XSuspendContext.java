// Stand-in for the IDE platform's XSuspendContext: the state of a suspended program (its execution stacks).
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.Nullable;

public abstract class XSuspendContext {
  public @Nullable XExecutionStack getActiveExecutionStack() { return null; }

  public XExecutionStack[] getExecutionStacks() {
    XExecutionStack stack = getActiveExecutionStack();
    return stack == null ? XExecutionStack.EMPTY_ARRAY : new XExecutionStack[]{stack};
  }
}
