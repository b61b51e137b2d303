/*
 * Column description for a profiler tree table whose rows are tree nodes holding an aspect object;
 * each cell value is that node's object.
 */
package com.jetbrains.php.profiler.ui;

import com.intellij.ui.treeStructure.treetable.TreeTableModel;
import com.intellij.util.ui.ColumnInfo;

import java.util.Comparator;

import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeTableColumnInfo<Aspect> extends ColumnInfo<ProfilerTreeNode<Aspect>, Aspect> {

  public TreeTableColumnInfo(@NotNull @Nls String name) {
    super(name);
  }

  @Override
  public final Aspect valueOf(ProfilerTreeNode<Aspect> treeNode) {
    return treeNode.getObject();
  }

  /**
   * Reporting TreeTableModel as the column class makes a tree table draw this column with its tree
   * renderer.
   */
  @Override
  public final Class getColumnClass() {
    return TreeTableModel.class;
  }

  /**
   * Subclasses enable sorting by overriding getAspectComparator, which then compares the objects
   * of two nodes; with the default null, the column has no comparator and cannot be sorted.
   */
  @Override
  public Comparator<ProfilerTreeNode<Aspect>> getComparator() {
    final Comparator<Aspect> aspectComparator = getAspectComparator();
    return aspectComparator != null ? (o1, o2) -> aspectComparator.compare(o1.getObject(), o2.getObject()) : null;
  }

  @Nullable
  public Comparator<Aspect> getAspectComparator() {
    return null;
  }

  @Override
  public TableCellRenderer getRenderer(@NotNull ProfilerTreeNode<Aspect> node) {
    return null;
  }
}
