// Stand-in for the IDE platform's JBTableRow: the values of one table row, by column.
package com.intellij.util.ui.table;

public interface JBTableRow {
  Object getValueAt(int column);
}
