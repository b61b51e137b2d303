package com.jetbrains.rdserver.ui.converters.utils

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.TrackOptions

import java.awt.Component

import javax.swing.JTable
import javax.swing.table.TableModel

internal class TreeGridConverterUtilCellEditorComponent(private val tableModel: TableModel, private val column: Int, private val table: JTable, private val row: Int, private val options: TrackOptions, private val lifetime: Lifetime, private val customConvert: Function3<*, *, *, *>?) : () -> Component {
    override fun invoke(): Component {
        val value1 = with(this@TreeGridConverterUtilCellEditorComponent.tableModel.getValueAt(this@TreeGridConverterUtilCellEditorComponent.row, this@TreeGridConverterUtilCellEditorComponent.column)) {
            this
        }
        return with(this@TreeGridConverterUtilCellEditorComponent.table.getCellEditor(this@TreeGridConverterUtilCellEditorComponent.row, this@TreeGridConverterUtilCellEditorComponent.column)) {
            this
        }.getTableCellEditorComponent(this@TreeGridConverterUtilCellEditorComponent.table, value1, false, this@TreeGridConverterUtilCellEditorComponent.row, this@TreeGridConverterUtilCellEditorComponent.column)
    }
}
