/*
 * Builds the host-picker row: a combo box over the panel's host model and a button that opens SSH
 * settings. While drawing each entry, the renderer also updates panel.newConnection, and the
 * listener setup wires selection changes to the panel.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.jetbrains.gateway.GatewayBundle
import javax.swing.JList

internal class ChooseHostPanelHostPickerRow(internal val panel: ChooseHostPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.comboBox(panel.hostPickerModel, object : ColoredListCellRenderer<SshConfig>() {
      override fun customizeCellRenderer(list: JList<out SshConfig>, value: SshConfig, index: Int, selected: Boolean, hasFocus: Boolean) {
        when (value) {
          // The mock config stands for "no real config" and is drawn as placeholder text instead
          // of a name.
          panel.mockSshConfig -> {
            panel.newConnection = true
            append(GatewayBundle.message("ssh.combo.noConfigsPlaceholder"))
          }
          else -> {
            panel.newConnection = false
            // customName is overwritten with the descriptive form on every render, before name is
            // appended.
            value.customName = SshConfig.NameFormat.DESCRIPTIVE.getName(value)
            append(value.name)
          }
        }
      }
    })
      .applyToComponent {
        // Registers a handler to run after each propagation of the panel's property graph, given
        // the combo box.
        panel.propertyGraph.afterPropagation(ChooseHostPanelHostPickerRepaint(this))
      }
      .horizontalAlign(HorizontalAlign.FILL)
      .resizableColumn()
      .applyToComponent(ChooseHostPanelHostPickerListenerSetup(this))
    row.actionButton(panel.createOpenSettingsAction())
  }
}
