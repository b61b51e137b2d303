/*
 * Shared base for debugger tree copy actions that apply only to Xdebug and Zend Debugger values.
 * Both visibility and enablement go through isApplicable. getVariableFullName works out the
 * expression that names a node's value, and copyInClipboard puts a string on the system clipboard.
 * Update checks are declared to run on a background thread.
 */
package com.jetbrains.php.debug.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.impl.ui.tree.actions.XDebuggerTreeActionBase;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;
import com.jetbrains.php.debug.xdebug.debugger.XdebugValue;
import com.jetbrains.php.debug.zend.debugger.ZendDebuggerValue;

import java.awt.datatransfer.StringSelection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpCopyBaseAction extends XDebuggerTreeActionBase {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() { return ActionUpdateThread.BGT; }
  @Override
  protected boolean isEnabled(@NotNull final XValueNodeImpl node, @NotNull final AnActionEvent e) {
    if (!super.isEnabled(node, e)) {
      return false;
    }
    final XValue value = node.getValueContainer();
    // Enabled only if the base tree-action checks pass and the node holds an applicable value.
    return isApplicable(value);
  }

  /**
   * Subclasses can override this to narrow or widen the set of value kinds the action accepts.
   */
  protected boolean isApplicable(@Nullable XValue value) {
    return value instanceof ZendDebuggerValue || value instanceof XdebugValue;
  }

  @Nullable
  protected static String getVariableFullName(@NotNull XValueNodeImpl node, @NotNull String nodeName) {
    XValue value = node.getValueContainer();
    if (value instanceof XdebugValue) {
      XdebugValue phpVal = (XdebugValue)value;
      String localValue = phpVal.getEvaluationExpression();
      // For Xdebug, the value's own evaluation expression is used when a parent full name is
      // recorded; otherwise the tree node name is used as is.
      if (phpVal.myParentFullName != null) {
        return localValue;
      }
      return nodeName;
    }
    if (value instanceof ZendDebuggerValue) {
      ZendDebuggerValue zendValue = (ZendDebuggerValue)value;
      return zendValue.getEvaluationExpression();
    }
    // Any other value kind yields null, which PhpCopyAsBaseAction reports as a failure.
    return null;
  }

  protected void copyInClipboard(@Nullable String name) {
    // A null name leaves the clipboard untouched.
    if (name != null) {
      CopyPasteManager.getInstance().setContents(new StringSelection(name));
    }
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);

    XValueNodeImpl node = getSelectedNode(e.getDataContext());
    Presentation presentation = e.getPresentation();
    if (node != null) {
      XValue value = node.getValueContainer();
      if (isApplicable(value)) {
        // Marked visible only; enablement stays as super.update set it.
        presentation.setVisible(true);
        return;
      }
    }
    // Hidden and disabled when there is no selection or the value is of another kind.
    presentation.setEnabledAndVisible(false);
  }
}
