// Stand-in for the IDE platform's XDebuggerTreeActionBase: an action on the value node selected in the debugger's tree.
package com.intellij.xdebugger.impl.ui.tree.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XDebuggerTreeActionBase extends AnAction {
  /** The value node selected in the debugger's tree, as the data context gives it. */
  public static final DataKey<XValueNodeImpl> SELECTED_NODE = DataKey.create("xdebugger.tree.selected.value.node");

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    XValueNodeImpl node = getSelectedNode(e.getDataContext());
    if (node != null) {
      String nodeName = node.getName();
      if (nodeName != null) {
        perform(node, nodeName, e);
      }
    }
  }

  protected abstract void perform(XValueNodeImpl node, @NotNull String nodeName, AnActionEvent e);

  protected boolean isEnabled(@NotNull XValueNodeImpl node, @NotNull AnActionEvent e) {
    return node.getName() != null;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    XValueNodeImpl node = getSelectedNode(e.getDataContext());
    e.getPresentation().setEnabled(node != null && isEnabled(node, e));
  }

  public static @Nullable XValueNodeImpl getSelectedNode(@NotNull DataContext dataContext) {
    return dataContext.getData(SELECTED_NODE);
  }
}
