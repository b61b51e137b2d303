// Stand-in for the IDE platform's ColoredTableCellRenderer: a table cell renderer built from colored text fragments.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import java.awt.Component;

public abstract class ColoredTableCellRenderer extends SimpleColoredComponent implements TableCellRenderer {
  @Override
  public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int column) {
    clear();
    setIcon(null);
    setOpaque(isSelected);
    if (isSelected) {
      setBackground(table.getSelectionBackground());
      setForeground(table.getSelectionForeground());
    }
    else {
      setBackground(table.getBackground());
      setForeground(table.getForeground());
    }
    customizeCellRenderer(table, value, isSelected, hasFocus, row, column);
    return this;
  }

  protected abstract void customizeCellRenderer(@NotNull JTable table, Object value, boolean selected, boolean hasFocus, int row,
                                                int column);
}
