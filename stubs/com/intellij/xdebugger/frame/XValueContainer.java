// Stand-in for the IDE platform's XValueContainer: something whose children are shown in the debugger tree.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;

public abstract class XValueContainer {
  /** Adds the children to the node; none by default. */
  public void computeChildren(@NotNull XCompositeNode node) {
    node.addChildren(XValueChildrenList.EMPTY, true);
  }
}
