package com.jetbrains.plugins.remotesdk.target.vagrant

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.layout.CCFlags
import com.intellij.ui.layout.Row

/**
 * The machine name row: a chooser shown only for a multi-machine Vagrantfile; the chosen name is
 * kept in the configuration.
 */
internal class VagrantTargetConfigurableMachineNameRow(private val configurable: VagrantTargetConfigurable) : (Row) -> Unit {
  override fun invoke(row: Row) {
    val comboBox = ComboBox<String>()
    comboBox.addActionListener { configurable.config.machineName = comboBox.selectedItem as String? }
    configurable.machineNameComboBox = comboBox
    with(row) { comboBox(CCFlags.growX) }
  }
}
