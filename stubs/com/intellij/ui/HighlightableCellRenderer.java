// Stand-in for the IDE platform's HighlightableCellRenderer: a tree cell renderer showing each node's text (as the tree converts it) with no icon.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;
import java.awt.Component;

public class HighlightableCellRenderer extends JLabel implements TreeCellRenderer {
  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    setText(tree == null ? String.valueOf(value) : tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus));
    setIcon(null);
    setOpaque(selected);
    setBackground(selected ? UIManager.getColor("Tree.selectionBackground") : null);
    return this;
  }
}
