package com.jetbrains.rdserver

import com.jetbrains.rdserver.ui.converters.utils.TreeGridConverterUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.DefaultCellEditor
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.table.DefaultTableModel

class TableCellEditorListenerTest {
    @Test
    fun stoppedEditingWritesTheValueBackOnce() {
        val table = JTable(DefaultTableModel(arrayOf(arrayOf<Any>("a", "b"), arrayOf<Any>("c", "d")), arrayOf("x", "y")))
        val field = JTextField()
        val editor = DefaultCellEditor(field)
        // Opens an edit of cell (1,1) and types into it before the listener is attached.
        editor.getTableCellEditorComponent(table, table.getValueAt(1, 1), false, 1, 1)
        field.text = "edited"

        // Bound to row 1, column 1. On stop it writes the editor value into that cell only and
        // removes itself from the editor.
        editor.addCellEditorListener(TreeGridConverterUtil.RdTableCellEditorListener(1, 1, table))
        editor.stopCellEditing()
        assertEquals("edited", table.getValueAt(1, 1))
        assertEquals("a", table.getValueAt(0, 0))
        assertTrue(editor.cellEditorListeners.isEmpty())
    }

    @Test
    fun cancelledEditingLeavesTheCell() {
        val table = JTable(DefaultTableModel(arrayOf(arrayOf<Any>("a")), arrayOf("x")))
        val field = JTextField()
        val editor = DefaultCellEditor(field)
        editor.getTableCellEditorComponent(table, "a", false, 0, 0)
        field.text = "dropped"
        editor.addCellEditorListener(TreeGridConverterUtil.RdTableCellEditorListener(0, 0, table))
        // Cancelling leaves the model as it was, but the listener still removes itself.
        editor.cancelCellEditing()
        assertEquals("a", table.getValueAt(0, 0))
        assertTrue(editor.cellEditorListeners.isEmpty())
    }
}
