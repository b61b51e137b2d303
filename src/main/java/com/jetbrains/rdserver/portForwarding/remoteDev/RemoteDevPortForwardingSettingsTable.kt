/*
 * A table component that shows the given model with its column headers visible.
 */
package com.jetbrains.rdserver.portForwarding.remoteDev

import com.intellij.ui.table.JBTable
import javax.swing.table.AbstractTableModel

class RemoteDevPortForwardingSettingsTable(model: AbstractTableModel) : JBTable() {
  init {
    setModel(model)
    setShowColumns(true)
  }
}
