// Stand-in for the IDE platform's TableCellState: the colors a table cell is drawn with, taken from the table's state.
package com.intellij.ui;

import javax.swing.*;
import java.awt.*;

public class TableCellState {
  private Color myForeground;
  private Color myBackground;
  private boolean myFocused;

  public void collectState(JTable table, boolean isSelected, boolean hasFocus, int row, int column) {
    myForeground = isSelected ? table.getSelectionForeground() : table.getForeground();
    myBackground = isSelected ? table.getSelectionBackground() : table.getBackground();
    myFocused = hasFocus;
  }

  public void updateRenderer(JComponent renderer) {
    renderer.setForeground(myForeground);
    renderer.setBackground(myBackground);
  }

  public boolean isFocused() {
    return myFocused;
  }
}
