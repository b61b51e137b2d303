// Stand-in for the IDE platform's InlineDebuggerHelper: how values are shown inline in the editor.
package com.intellij.xdebugger.evaluation;

import com.intellij.xdebugger.XNamedTreeNode;

public abstract class InlineDebuggerHelper {
  public static final InlineDebuggerHelper DEFAULT = new InlineDebuggerHelper() { };

  public boolean shouldEvaluateChildrenByDefault(XNamedTreeNode node) { return false; }
}
