package com.jetbrains.rd.platform.codeWithMe.ui

import com.intellij.ui.table.JBTable

internal class TableRefresher(private val table: JBTable, private val tableModel: WireStatsRegistryService.WireStatsTableModel) : Runnable {
  override fun run() {
    val index = table.selectedRow
    tableModel.fireTableDataChanged()
    // restore the previous selection if that row still exists
    if (index in 0 until table.rowCount) {
      table.changeSelection(index, 0, false, false)
    }
  }
}
