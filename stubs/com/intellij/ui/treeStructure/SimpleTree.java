// Stand-in for the IDE platform's SimpleTree: a tree of SimpleNodes that tells a node when it is selected, double-clicked or entered.
package com.intellij.ui.treeStructure;

import com.intellij.ide.util.treeView.PresentableNodeDescriptor;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class SimpleTree extends Tree {
  public SimpleTree() {
    super(new DefaultTreeModel(new DefaultMutableTreeNode()));
    addTreeSelectionListener(e -> {
      SimpleNode node = getSelectedNode();
      if (node != null) node.handleSelection(this);
    });
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        TreePath path = getPathForLocation(e.getX(), e.getY());
        if (e.getClickCount() == 2 && path != null) handleDoubleClickOrEnter(path, e);
      }
    });
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER && getSelectionPath() != null) handleDoubleClickOrEnter(getSelectionPath(), e);
      }
    });
    setCellRenderer(new DefaultTreeCellRenderer() {
      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object node = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)value).getUserObject() : null;
        if (node instanceof PresentableNodeDescriptor) setIcon(((PresentableNodeDescriptor<?>)node).getPresentation().getIcon(false));
        return this;
      }
    });
  }

  public DefaultTreeModel getBuilderModel() { return (DefaultTreeModel)getModel(); }

  /** Makes the tree at least this many rows high. */
  public void setMinSizeInRows(int rows) {
    setVisibleRowCount(Math.max(getVisibleRowCount(), rows));
  }

  public @Nullable SimpleNode getSelectedNode() {
    TreePath path = getSelectionPath();
    return path == null ? null : nodeOf(path);
  }

  private static @Nullable SimpleNode nodeOf(TreePath path) {
    Object value = path.getLastPathComponent();
    Object node = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)value).getUserObject() : null;
    return node instanceof SimpleNode ? (SimpleNode)node : null;
  }

  private void handleDoubleClickOrEnter(TreePath path, InputEvent e) {
    SimpleNode node = nodeOf(path);
    if (node != null) node.handleDoubleClickOrEnter(this, e);
  }
}
