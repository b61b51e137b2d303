// Stand-in for the IDE platform's ColoredTreeCellRenderer: a tree cell renderer built from colored text fragments.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import java.awt.Component;

public abstract class ColoredTreeCellRenderer extends SimpleColoredComponent implements TreeCellRenderer {
  protected boolean mySelected;
  protected boolean myFocused;
  protected JTree myTree;

  @Override
  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
                                                      int row, boolean hasFocus) {
    clear();
    myTree = tree;
    mySelected = selected;
    myFocused = hasFocus;
    setIcon(null);
    customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
    return this;
  }

  public abstract void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
                                             int row, boolean hasFocus);
}
