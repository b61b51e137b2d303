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

  private final TableCellState myCellState = new TableCellState();
  private boolean myPaintFocusBorder = true;

  /** Takes the colors the cell is drawn with from the table (as for a selected or focused cell). */
  protected final void acquireState(JTable table, boolean isSelected, boolean hasFocus, int row, int column) {
    myCellState.collectState(table, isSelected, hasFocus, row, column);
  }

  protected final TableCellState getCellState() {
    return myCellState;
  }

  public void setPaintFocusBorder(boolean paintFocusBorder) {
    myPaintFocusBorder = paintFocusBorder;
  }

  protected abstract void customizeCellRenderer(@NotNull JTable table, Object value, boolean selected, boolean hasFocus, int row,
                                                int column);
}
