/*
 * Tells the inline debugger to expand by default the children of a node named $this or this, and
 * of no other node.
 */
package com.jetbrains.php.debug;

import com.intellij.xdebugger.XNamedTreeNode;
import com.intellij.xdebugger.evaluation.InlineDebuggerHelper;

public class PhpInlineDebuggerHelper extends InlineDebuggerHelper {
  public static final PhpInlineDebuggerHelper INSTANCE = new PhpInlineDebuggerHelper();

  @Override
  public boolean shouldEvaluateChildrenByDefault(XNamedTreeNode node) {
    return "$this".equals(node.getName()) || "this".equals(node.getName());
  }
}
