// Stand-in for com.intellij.ide.CommonActionsManager: the shared "Expand All" / "Collapse All" actions of trees.
package com.intellij.ide;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public class CommonActionsManager {
  private static final CommonActionsManager INSTANCE = new CommonActionsManager();

  public static @NotNull CommonActionsManager getInstance() { return INSTANCE; }

  /**
   * Both methods ignore the component here; the platform's manager registers the action's shortcut
   * on it.
   */
  public @NotNull AnAction createExpandAllAction(@NotNull TreeExpander expander, @Nullable JComponent component) {
    return new ExpanderAction("Expand All", AllIcons.Actions.Expandall, expander, true);
  }

  public @NotNull AnAction createCollapseAllAction(@NotNull TreeExpander expander, @Nullable JComponent component) {
    return new ExpanderAction("Collapse All", AllIcons.Actions.Collapseall, expander, false);
  }

  private static final class ExpanderAction extends AnAction implements DumbAware {
    private final TreeExpander myExpander;
    private final boolean myExpand;

    private ExpanderAction(@NotNull String text, @NotNull javax.swing.Icon icon, @NotNull TreeExpander expander, boolean expand) {
      super(text, null, icon);
      myExpander = expander;
      myExpand = expand;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      if (myExpand) myExpander.expandAll();
      else myExpander.collapseAll();
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      e.getPresentation().setVisible(myExpand ? myExpander.isExpandAllVisible() : myExpander.isCollapseAllVisible());
      e.getPresentation().setEnabled(myExpand ? myExpander.canExpand() : myExpander.canCollapse());
    }
  }
}
