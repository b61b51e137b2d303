// Stand-in for the IDE platform's TableUtil: helpers for Swing tables.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public final class TableUtil {
  private TableUtil() { }

  /** Commits the edit in progress, or cancels it when the value is not accepted. */
  public static void stopEditing(@NotNull JTable table) {
    if (!table.isEditing()) return;
    TableCellEditor editor = table.getCellEditor();
    if (editor != null && !editor.stopCellEditing()) editor.cancelCellEditing();
  }
}
