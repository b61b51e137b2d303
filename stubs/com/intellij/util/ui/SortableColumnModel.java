// Stand-in for the IDE platform's SortableColumnModel: a model described by column infos that may be sorted.
package com.intellij.util.ui;

import javax.swing.RowSorter;

public interface SortableColumnModel {
  ColumnInfo[] getColumnInfos();

  void setSortable(boolean aBoolean);

  boolean isSortable();

  Object getRowValue(int row);

  RowSorter.SortKey getDefaultSortKey();
}
