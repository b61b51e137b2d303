package com.jetbrains.rdserver.portForwarding.remoteDev

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdPortType
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.table.AbstractTableModel

/**
 * The settings page of the ports the backend forwards to every client whenever it runs: one row a port with its type,
 * kept by [RemoteDevPortForwardingPersistentSettingsManager].
 */
class RemoteDevPortForwardingConfigurable(private val project: Project) : Configurable {
  private val model = PortsModel()

  override fun getDisplayName(): String = "Port Forwarding"

  override fun createComponent(): JComponent {
    // Each new component shows the saved ports, not earlier unsaved edits.
    reset()
    return JScrollPane(RemoteDevPortForwardingSettingsTable(model))
  }

  /**
   * Lists compare in order, so reordering rows also counts as modified.
   */
  override fun isModified(): Boolean = model.rows != savedPorts()

  @Throws(ConfigurationException::class)
  override fun apply() {
    val ports = model.rows.map { it.first }
    // Both checks run before anything is saved. For example, two rows holding 8080 fail with "Port
    // 8080 is listed more than once", and 0 fails the range check.
    val repeated = ports.groupingBy { it }.eachCount().filterValues { it > 1 }.keys
    if (repeated.isNotEmpty()) throw ConfigurationException("Port ${repeated.first()} is listed more than once")
    model.rows.firstOrNull { it.first !in 1..65535 }?.let { throw ConfigurationException("${it.first} is not a port number") }
    val manager = RemoteDevPortForwardingPersistentSettingsManager.getInstance(project)
    val saved = savedPorts()
    // A saved port whose type changed has no exact match in the rows and is removed here. The loop
    // below then adds it back with the new type.
    for ((port, type) in saved) {
      if (model.rows.none { it.first == port && it.second == type }) manager.removePersistentPort(port)
    }
    for ((port, type) in model.rows) {
      // A pair that is already saved is left alone, so its forwarding is not restarted.
      if ((port to type) !in saved) manager.addPersistentPort(port, type)
    }
  }

  override fun reset() {
    model.rows.clear()
    model.rows.addAll(savedPorts())
    // This redraws the whole table after the rows are replaced.
    model.fireTableDataChanged()
  }

  private fun savedPorts(): List<Pair<Int, RdPortType>> =
    RemoteDevPortForwardingPersistentSettingsManager.getInstance(project).state.ports.map { it.port to it.type }

  private class PortsModel : AbstractTableModel() {
    val rows = mutableListOf<Pair<Int, RdPortType>>()

    override fun getRowCount(): Int = rows.size

    override fun getColumnCount(): Int = 2

    override fun getColumnName(column: Int): String = if (column == 0) "Port" else "Type"

    /**
     * Any column other than 0 gives the type.
     */
    override fun getValueAt(rowIndex: Int, columnIndex: Int): Any = if (columnIndex == 0) rows[rowIndex].first else rows[rowIndex].second

    override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean = true

    override fun setValueAt(aValue: Any?, rowIndex: Int, columnIndex: Int) {
      val row = rows[rowIndex]
      // Input that is not an integer, or a type that matches no constant's exact name, leaves the
      // row unchanged.
      rows[rowIndex] = if (columnIndex == 0) (aValue.toString().trim().toIntOrNull() ?: return) to row.second
                       else row.first to (RdPortType.values().firstOrNull { it.name == aValue.toString() } ?: return)
      fireTableCellUpdated(rowIndex, columnIndex)
    }
  }
}
