package com.jetbrains.rdserver.ui.converters.utils

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.TrackOptions

import java.awt.Component

import javax.swing.JTable
import javax.swing.table.TableModel

internal class TreeGridConverterUtilCompanionLoadRowInlinedListLambda1(private val tableModel: TableModel, private val column: Int, private val table: JTable, private val row: Int, private val options: TrackOptions, private val lifetime: Lifetime, private val customConvert: Function3<*, *, *, *>?) : () -> Component {
    override fun invoke(): Component {
        val value1 = with(this@TreeGridConverterUtilCompanionLoadRowInlinedListLambda1.tableModel.getValueAt(this@TreeGridConverterUtilCompanionLoadRowInlinedListLambda1.row, this@TreeGridConverterUtilCompanionLoadRowInlinedListLambda1.column)) {
            this
        }
        return with(this@TreeGridConverterUtilCompanionLoadRowInlinedListLambda1.table.getCellEditor(this@TreeGridConverterUtilCompanionLoadRowInlinedListLambda1.row, this@TreeGridConverterUtilCompanionLoadRowInlinedListLambda1.column)) {
            this
        }.getTableCellEditorComponent(this@TreeGridConverterUtilCompanionLoadRowInlinedListLambda1.table, value1, false, this@TreeGridConverterUtilCompanionLoadRowInlinedListLambda1.row, this@TreeGridConverterUtilCompanionLoadRowInlinedListLambda1.column)
    }
}
