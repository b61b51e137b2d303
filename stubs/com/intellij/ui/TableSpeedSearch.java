// Stand-in for the IDE platform's TableSpeedSearch: typing in a table selects the first row with a cell starting with what was typed.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JTable;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class TableSpeedSearch {
  private final StringBuilder myTyped = new StringBuilder();

  public TableSpeedSearch(@NotNull JTable table) {
    table.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (Character.isISOControl(c)) { myTyped.setLength(0); return; }
        myTyped.append(c);
        // Prefix-only matching with no search popup, unlike the platform's speed search.
        String prefix = myTyped.toString().toLowerCase();
        for (int row = 0; row < table.getRowCount(); row++) {
          for (int column = 0; column < table.getColumnCount(); column++) {
            if (String.valueOf(table.getValueAt(row, column)).toLowerCase().startsWith(prefix)) {
              table.getSelectionModel().setSelectionInterval(row, row);
              table.scrollRectToVisible(table.getCellRect(row, column, true));
              return;
            }
          }
        }
      }
    });
  }
}
