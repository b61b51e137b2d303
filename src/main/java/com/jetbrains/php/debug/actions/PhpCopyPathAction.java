/*
 * Copies the expression that names a selected Xdebug or Zend Debugger value to the clipboard,
 * without evaluating anything. The action is disabled for any node that has a watch node on its
 * parent chain. Because that check walks the Swing tree, update is declared to run on the EDT and
 * isWatchesNode asserts the dispatch thread. The choice of name follows the same rule as
 * PhpCopyBaseAction.getVariableFullName, but this class writes straight to the clipboard.
 */
package com.jetbrains.php.debug.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.util.concurrency.annotations.RequiresEdt;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueContainer;
import com.intellij.xdebugger.impl.ui.tree.actions.XDebuggerTreeActionBase;
import com.intellij.xdebugger.impl.ui.tree.nodes.WatchNodeImpl;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;
import com.jetbrains.php.debug.xdebug.debugger.XdebugValue;
import com.jetbrains.php.debug.zend.debugger.ZendDebuggerValue;

import java.awt.datatransfer.StringSelection;

import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCopyPathAction extends XDebuggerTreeActionBase {

  @RequiresEdt
  private static boolean isWatchesNode(@NotNull XValueNodeImpl node) {
    // Fails fast if it is called off the dispatch thread, since the tree's parent links are read
    // here.
    ApplicationManager.getApplication().assertIsDispatchThread();
    TreeNode currentNode = node;
    // Checks the node itself and then each ancestor up to the root, where the parent is null; any
    // WatchNodeImpl on the way answers true.
    while (currentNode != null) {
      if (currentNode instanceof WatchNodeImpl) {
        return true;
      }
      currentNode = currentNode.getParent();
    }
    return false;
  }

  @Override
  protected boolean isEnabled(@NotNull final XValueNodeImpl node, @NotNull final AnActionEvent e) {
    // Values under a watch node are excluded even when they are of a supported kind.
    if (!super.isEnabled(node, e) || isWatchesNode(node)) {
      return false;
    }
    XValue value = node.getValueContainer();
    return value instanceof ZendDebuggerValue || value instanceof XdebugValue;
  }

  @Override
  protected void perform(final XValueNodeImpl node, @NotNull final String nodeName, final AnActionEvent e) {
    XValue value = node.getValueContainer();
    copyFullVariableName(nodeName, value);
  }

  protected void copyFullVariableName(@NotNull String nodeName, @Nullable XValueContainer value) {
    // Any other container kind copies nothing.
    if (value instanceof XdebugValue) {
      XdebugValue xdebugValue = (XdebugValue)value;
      String localValue = xdebugValue.getEvaluationExpression();
      // When a parent full name is recorded, the value's evaluation expression is copied;
      // otherwise the plain node name is copied.
      if (xdebugValue.myParentFullName != null) {
        CopyPasteManager.getInstance().setContents(new StringSelection(localValue));
      }
      else {
        CopyPasteManager.getInstance().setContents(new StringSelection(nodeName));
      }
    }
    else if (value instanceof ZendDebuggerValue) {
      ZendDebuggerValue zendValue = (ZendDebuggerValue)value;
      String localValue = zendValue.getEvaluationExpression();
      // Zend values always copy their evaluation expression.
      CopyPasteManager.getInstance().setContents(new StringSelection(localValue));
    }
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);

    XValueNodeImpl node = getSelectedNode(e.getDataContext());
    Presentation presentation = e.getPresentation();
    if (node != null) {
      XValue value = node.getValueContainer();
      if (value instanceof ZendDebuggerValue || value instanceof XdebugValue) {
        // Marked visible only; enablement stays as super.update set it.
        presentation.setVisible(true);
        return;
      }
    }
    presentation.setEnabledAndVisible(false);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() { 
    // The EDT is required because isEnabled walks the tree and asserts the dispatch thread.
    return ActionUpdateThread.EDT;
  }
}
