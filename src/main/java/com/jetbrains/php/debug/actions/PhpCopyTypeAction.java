/*
 * Copies the PHP type of a selected value to the clipboard as the text of its PhpType. Any value
 * implementing PhpNavigatableValue qualifies, whichever debugger produced it. Update shows and
 * enables the action together, and only when isEnabled accepts the selected node.
 */
package com.jetbrains.php.debug.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.xdebugger.frame.XValueContainer;
import com.intellij.xdebugger.impl.ui.tree.actions.XDebuggerTreeActionBase;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;
import com.jetbrains.php.debug.common.PhpNavigatableValue;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.awt.datatransfer.StringSelection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCopyTypeAction extends XDebuggerTreeActionBase {
  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);

    XValueNodeImpl node = getSelectedNode(e.getDataContext());

    // Visibility and enablement move together, so the action is hidden whenever it cannot run.
    e.getPresentation().setEnabledAndVisible(node != null && isEnabled(node, e));
  }

  @Override
  protected boolean isEnabled(@NotNull XValueNodeImpl node, @NotNull AnActionEvent e) {
    XValueContainer value = node.getValueContainer();
    // Unlike the other copy actions, this does not call super.isEnabled, so only the value kind is
    // checked.
    return value instanceof PhpNavigatableValue;
  }

  @Override
  protected void perform(XValueNodeImpl node, @NotNull String nodeName, AnActionEvent e) {
    XValueContainer value = node.getValueContainer();
    copyType(value);
  }

  protected void copyType(@Nullable XValueContainer value) {
    if (value instanceof PhpNavigatableValue) {
      final PhpType type = ((PhpNavigatableValue)value).getType();
      // The clipboard gets the PhpType's toString text.
      CopyPasteManager.getInstance().setContents(new StringSelection(type.toString()));
    }
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() { return ActionUpdateThread.BGT; }
}
