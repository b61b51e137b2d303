/*
 * Builds the "copy value as" popup in the debugger variables tree, offering print_r, var_export
 * and json_encode copies of the selected value. update checks the selected node and shows the
 * group only when its value comes from Xdebug or Zend Debugger. The three child actions are
 * created on the first such update and then reused, and getChildren hands out that shared array.
 */
package com.jetbrains.php.debug.actions;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.impl.ui.tree.actions.XDebuggerTreeActionBase;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.xdebug.debugger.XdebugValue;
import com.jetbrains.php.debug.zend.debugger.ZendDebuggerValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpCopyValueAsGroup extends ActionGroup {
  private static final String PRINT_R = "print_r";
  private static final String PRINT_R_TEXT = "print__r";
  private static final String VAR_EXPORT = "var_export";
  private static final String VAR_EXPORT_TEXT = "var__export";
  /**
   * Stays empty until update first sees an applicable node, so getChildren returns no children
   * before that point; volatile because update runs on a background thread.
   */
  private volatile AnAction[] myChildren = AnAction.EMPTY_ARRAY;

  public PhpCopyValueAsGroup() {
    // The second argument makes the group show as a popup submenu rather than inline items.
    super(PhpBundle.messagePointer("debug.action.copy.value.as.text"), true);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);

    XValueNodeImpl node = XDebuggerTreeActionBase.getSelectedNode(e.getDataContext());
    if (node != null && isApplicable(node.getValueContainer())) {
      // The children are built once and then reused on every later applicable update.
      if (myChildren.length == 0) {
        myChildren = new AnAction[]{
          new PhpCopyAsBaseAction(PRINT_R, PRINT_R_TEXT),
          new PhpCopyAsBaseAction(VAR_EXPORT, VAR_EXPORT_TEXT),
          new PhpCopyAsJsonAction()
        };
      }
      e.getPresentation().setEnabledAndVisible(true);
    }
    else {
      e.getPresentation().setEnabledAndVisible(false);
    }
  }

  /**
   * A null value fails both instanceof checks, so nodes without a container hide the group.
   */
  private static boolean isApplicable(@Nullable XValue value) {
    return value instanceof ZendDebuggerValue || value instanceof XdebugValue;
  }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    // This can be the empty array if no applicable node has been seen yet.
    return myChildren;
  }

  private static class PhpCopyAsJsonAction extends PhpCopyAsBaseAction {
    private static final String TEXT = "json__encode";
    private static final String JSON = "json_encode";

    PhpCopyAsJsonAction() {
      super(JSON, TEXT);
    }

    @Override
    protected @NotNull String wrapExpressionIntoFunction(@NotNull String fullName) {
      return getFunctionName() + "(" + fullName + ")";
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }
  }
}
