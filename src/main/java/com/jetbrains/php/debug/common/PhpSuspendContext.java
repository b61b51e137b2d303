/*
 * Wraps one PhpExecutionStack as the only active stack of a suspended PHP session; getTopFrame
 * delegates to that stack.
 */
package com.jetbrains.php.debug.common;

import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XSuspendContext;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSuspendContext extends XSuspendContext {
  private final PhpExecutionStack myExecutionStack;

  public PhpSuspendContext(@NotNull PhpExecutionStack executionStack) {
    super();
    myExecutionStack = executionStack;
  }

  public PhpSuspendContext(@NotNull List<PhpStackFrame> stackFrames) {
    // Builds the execution stack from the given frames.
    this(new PhpExecutionStack(stackFrames));
  }

  @Nullable
  public PhpStackFrame getTopFrame() {
    return myExecutionStack.getTopFrame();
  }

  @Override
  public XExecutionStack getActiveExecutionStack() {
    return myExecutionStack;
  }
}
