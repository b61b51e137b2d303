// Stand-in for the IDE platform's SliceUsageCellRendererBase: renders a slice node (the language fills the text).
package com.intellij.slicer;

import com.intellij.ui.ColoredTreeCellRenderer;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class SliceUsageCellRendererBase extends ColoredTreeCellRenderer {
  public abstract void customizeCellRendererFor(@NotNull SliceUsage sliceUsage);

  @Override
  public void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                    boolean hasFocus) {
    Object userObject = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)value).getUserObject() : value;
    if (userObject instanceof SliceUsage) customizeCellRendererFor((SliceUsage)userObject);
  }
}
