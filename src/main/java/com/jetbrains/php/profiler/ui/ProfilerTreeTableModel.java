/*
 * Tree-table model that takes its structure from Swing TreeNode objects and its columns from a
 * ColumnInfo array. Every column query indexes that array by model column and delegates to the
 * entry, which reads or writes the node. The array is stored and handed back from getColumnInfos
 * as the same object. Sorting hooks are present but report the model as not sortable.
 */
package com.jetbrains.php.profiler.ui;

import com.intellij.ui.treeStructure.treetable.TreeTableModel;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.SortableColumnModel;

import javax.swing.JTree;
import javax.swing.RowSorter;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;

public class ProfilerTreeTableModel extends DefaultTreeModel implements TreeTableModel, SortableColumnModel {
  private final ColumnInfo[] myColumnInfos;

  public ProfilerTreeTableModel(final @NotNull TreeNode root, ColumnInfo[] columnInfos) {
    super(root);

    myColumnInfos = columnInfos;
  }

  @Override
  public int getColumnCount() {
    return myColumnInfos.length;
  }

  @Override
  public String getColumnName(final int column) {
    return myColumnInfos[column].getName();
  }

  @Override
  public Object getValueAt(final Object node, final int column) {
    // The raw tree node is passed to the column info, so each ColumnInfo decides how to turn a
    // node into a cell value.
    return myColumnInfos[column].valueOf(node);
  }

  @Override
  public int getChildCount(final Object parent) {
    // Parents are cast to TreeNode, so only TreeNode instances may be used as nodes in this model.
    return ((TreeNode)parent).getChildCount();
  }

  @Override
  public Object getChild(final Object parent, final int index) {
    return ((TreeNode)parent).getChildAt(index);
  }

  @Override
  public Class getColumnClass(final int column) {
    return myColumnInfos[column].getColumnClass();
  }

  @Override
  public boolean isCellEditable(final Object node, final int column) {
    return myColumnInfos[column].isCellEditable(node);
  }

  @Override
  public void setValueAt(final Object aValue, final Object node, final int column) {
    myColumnInfos[column].setValue(node, aValue);
  }

  @Override
  public ColumnInfo[] getColumnInfos() {
    return myColumnInfos;
  }

  @Override
  public void setSortable(final boolean aBoolean) {

  }

  @Override
  public boolean isSortable() {
    return false;
  }

  @Override
  public Object getRowValue(final int row) {
    return null;
  }

  @Override
  public RowSorter.SortKey getDefaultSortKey() {
    return null;
  }

  @Override
  public void setTree(final JTree tree) {

  }
}
