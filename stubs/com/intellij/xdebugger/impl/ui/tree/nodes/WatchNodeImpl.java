// Stand-in for the IDE platform's WatchNodeImpl: a node of the debugger's tree showing a watched expression.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.xdebugger.frame.XValue;
import org.jetbrains.annotations.NotNull;

public class WatchNodeImpl extends XValueNodeImpl {
  public WatchNodeImpl(@NotNull String expression, @NotNull XValue value) {
    super(expression, value);
  }

  /**
   * Returns text here; the platform returns an XExpression.
   */
  public @NotNull String getExpression() {
    return String.valueOf(getName());
  }
}
