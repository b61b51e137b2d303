// Stand-in for the IDE platform's CheckboxTree: a tree of CheckedTreeNode with a check box on each node.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * No mouse handling in this stub, so clicking a check box changes nothing; the platform's tree
 * toggles the node on click.
 */
public class CheckboxTree extends JTree {
  private final List<CheckboxTreeListener> myListeners = new CopyOnWriteArrayList<>();

  public CheckboxTree(@NotNull CheckboxTreeCellRenderer cellRenderer, @NotNull CheckedTreeNode root) {
    super(new DefaultTreeModel(root));
    setCellRenderer(cellRenderer);
  }

  public void addCheckboxTreeListener(@NotNull CheckboxTreeListener listener) {
    myListeners.add(listener);
  }

  /** Checks or unchecks the node and tells the listeners. */
  public void setNodeState(@NotNull CheckedTreeNode node, boolean checked) {
    if (node.isChecked() == checked) return;
    node.setChecked(checked);
    onNodeStateChanged(node);
    for (CheckboxTreeListener listener : myListeners) {
      listener.nodeStateChanged(node);
    }
    repaint();
  }

  protected void onNodeStateChanged(CheckedTreeNode node) { }

  /** Draws each node as a check box followed by the text that customizeRenderer appends. */
  public abstract static class CheckboxTreeCellRenderer extends JPanel implements TreeCellRenderer {
    private final JCheckBox myCheckbox = new JCheckBox();
    private final ColoredTreeCellRenderer myTextRenderer = new ColoredTreeCellRenderer() {
      @Override
      public void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) { }
    };

    protected CheckboxTreeCellRenderer() {
      super(new BorderLayout());
      add(myCheckbox, BorderLayout.WEST);
      add(myTextRenderer, BorderLayout.CENTER);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      myTextRenderer.clear();
      if (value instanceof CheckedTreeNode) {
        myCheckbox.setSelected(((CheckedTreeNode)value).isChecked());
        myCheckbox.setEnabled(((CheckedTreeNode)value).isEnabled());
      }
      customizeRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
      return this;
    }

    public abstract void customizeRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus);

    public @NotNull ColoredTreeCellRenderer getTextRenderer() { return myTextRenderer; }
  }
}
