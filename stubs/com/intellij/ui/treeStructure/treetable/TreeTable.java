// Stand-in for the IDE platform's TreeTable: a table whose rows are the visible nodes of a tree, with the node's columns beside it.
package com.intellij.ui.treeStructure.treetable;

import org.jetbrains.annotations.NotNull;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import java.awt.Component;

public class TreeTable extends JTable {
  private final JTree myTree;
  private TreeTableModel myTreeTableModel;

  public TreeTable(@NotNull TreeTableModel treeTableModel) {
    myTree = new JTree(treeTableModel);
    myTree.addTreeExpansionListener(new TreeExpansionListener() {
      @Override
      public void treeExpanded(TreeExpansionEvent event) { fireRowsChanged(); }

      @Override
      public void treeCollapsed(TreeExpansionEvent event) { fireRowsChanged(); }
    });
    setModel(treeTableModel);
  }

  private void fireRowsChanged() {
    if (getModel() instanceof AbstractTableModel) ((AbstractTableModel)getModel()).fireTableDataChanged();
  }

  /** Shows the tree model: its visible nodes become the rows. */
  public void setModel(@NotNull TreeTableModel treeTableModel) {
    myTreeTableModel = treeTableModel;
    myTree.setModel(treeTableModel);
    treeTableModel.setTree(myTree);
    super.setModel(new AbstractTableModel() {
      @Override
      public int getRowCount() { return myTree.getRowCount(); }

      @Override
      public int getColumnCount() { return myTreeTableModel.getColumnCount(); }

      @Override
      public String getColumnName(int column) { return myTreeTableModel.getColumnName(column); }

      @Override
      public Class<?> getColumnClass(int column) { return myTreeTableModel.getColumnClass(column); }

      @Override
      public Object getValueAt(int row, int column) {
        TreePath path = myTree.getPathForRow(row);
        return path == null ? null : myTreeTableModel.getValueAt(path.getLastPathComponent(), column);
      }

      @Override
      public boolean isCellEditable(int row, int column) {
        TreePath path = myTree.getPathForRow(row);
        return path != null && myTreeTableModel.isCellEditable(path.getLastPathComponent(), column);
      }

      @Override
      public void setValueAt(Object value, int row, int column) {
        TreePath path = myTree.getPathForRow(row);
        if (path != null) myTreeTableModel.setValueAt(value, path.getLastPathComponent(), column);
      }
    });
  }

  public @NotNull JTree getTree() { return myTree; }

  public TreeTableModel getTableModel() { return myTreeTableModel; }

  public void setRootVisible(boolean visible) {
    myTree.setRootVisible(visible);
    fireRowsChanged();
  }

  /** The renderer of the tree column (the first one): it gets the row's node. */
  public void setTreeCellRenderer(@NotNull TreeCellRenderer renderer) {
    myTree.setCellRenderer(renderer);
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    if (convertColumnIndexToModel(column) == 0) {
      return (table, value, isSelected, hasFocus, r, c) -> {
        TreePath path = myTree.getPathForRow(r);
        Object node = path == null ? value : path.getLastPathComponent();
        Component component = myTree.getCellRenderer().getTreeCellRendererComponent(
          myTree, node, isSelected, myTree.isExpanded(r), myTree.getModel().isLeaf(node), r, hasFocus);
        return component;
      };
    }
    return super.getCellRenderer(row, column);
  }
}
