// Stand-in for com.intellij.ide.DefaultTreeExpander: expands and collapses all rows of a Swing tree.
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import java.util.function.Supplier;

public class DefaultTreeExpander implements TreeExpander {
  private final Supplier<? extends JTree> myTree;

  public DefaultTreeExpander(@NotNull JTree tree) { this(() -> tree); }

  /** For a tree made later than the expander. */
  public DefaultTreeExpander(@NotNull Supplier<? extends JTree> supplier) { myTree = supplier; }

  protected @NotNull JTree getTree() { return myTree.get(); }

  @Override
  public void expandAll() {
    JTree tree = getTree();
    // expanding a row adds its children as rows after it, so the count grows while walking
    for (int row = 0; row < tree.getRowCount(); row++) tree.expandRow(row);
  }

  @Override
  public boolean canExpand() { return isEnabled(getTree()); }

  @Override
  public void collapseAll() { collapseAll(getTree(), 1); }

  /**
   * Collapses every node at the given depth or deeper (the root is at depth 1); a hidden root stays expanded,
   * else nothing would be shown.
   */
  protected void collapseAll(@NotNull JTree tree, int keepSelectionLevel) {
    int level = tree.isRootVisible() ? Math.max(keepSelectionLevel, 1) : Math.max(keepSelectionLevel, 2);
    for (int row = tree.getRowCount() - 1; row >= 0; row--) {
      TreePath path = tree.getPathForRow(row);
      if (path != null && path.getPathCount() >= level) tree.collapseRow(row);
    }
  }

  @Override
  public boolean canCollapse() { return isEnabled(getTree()); }

  protected boolean isEnabled(@NotNull JTree tree) { return tree.isShowing(); }
}
