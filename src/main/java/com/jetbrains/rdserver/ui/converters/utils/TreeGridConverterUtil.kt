package com.jetbrains.rdserver.ui.converters.utils

import javax.swing.CellEditor
import javax.swing.JTable
import javax.swing.event.CellEditorListener
import javax.swing.event.ChangeEvent

class TreeGridConverterUtil {
  /**
   * Writes the value that a cell editor produced for one cell of [table] back into it once the editing stops;
   * listens to one editing only.
   */
  class RdTableCellEditorListener(private val row: Int, private val column: Int, private val table: JTable) : CellEditorListener {
    override fun editingStopped(e: ChangeEvent) {
      val editor = e.source as CellEditor
      // Unregistering first ties the listener to this one editing, so a later editing with the
      // same editor never writes into this cell.
      editor.removeCellEditorListener(this)
      table.setValueAt(editor.cellEditorValue, row, column)
    }

    override fun editingCanceled(e: ChangeEvent) {
      (e.source as CellEditor).removeCellEditorListener(this)
    }
  }
}
