// Stand-in for the IDE platform's ScrollingUtil: selects and shows items of lists and tables.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JList;
import javax.swing.JTable;

public final class ScrollingUtil {
  private ScrollingUtil() {
  }

  public static void selectItem(@NotNull JList<?> list, int index) {
    if (index < 0 || index >= list.getModel().getSize()) return;
    list.setSelectedIndex(index);
    list.ensureIndexIsVisible(index);
  }

  public static void selectItem(@NotNull JTable table, int index) {
    if (index < 0 || index >= table.getRowCount()) return;
    table.getSelectionModel().setSelectionInterval(index, index);
    table.scrollRectToVisible(table.getCellRect(index, 0, true));
  }

  public static void ensureSelectionExists(@NotNull JList<?> list) {
    if (list.getSelectedIndex() < 0 && list.getModel().getSize() > 0) list.setSelectedIndex(0);
  }
}
