/*
 * Function object that fetches the cell editor for the captured row and column of the table,
 * attaches a RdTableCellEditorListener bound to that same cell, then asks the editor to stop
 * editing.
 */
package com.jetbrains.rdserver.ui.converters.utils

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.TrackOptions

import javax.swing.JTable

internal class TreeGridConverterUtilStopCellEditing(private val column: Int, private val table: JTable, private val row: Int, private val options: TrackOptions, private val lifetime: Lifetime, private val customConvert: Function3<*, *, *, *>?) : () -> Unit {
    override fun invoke() {
        with(table.getCellEditor(row, column)) {
            addCellEditorListener(TreeGridConverterUtil.RdTableCellEditorListener(row, column, table))
            // The listener is attached first, so any notification that stopCellEditing sends
            // reaches it.
            stopCellEditing()
        }
    }
}
