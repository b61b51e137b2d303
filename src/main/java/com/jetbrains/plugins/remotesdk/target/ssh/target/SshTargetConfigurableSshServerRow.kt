package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.ssh.ui.unified.SshConfigComboBox
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.gridLayout.HorizontalAlign

/**
 * The SSH server row: the combo shows the target's SSH configuration and applying points the
 * target at the one selected.
 */
internal class SshTargetConfigurableSshServerRow(private val outer: SshTargetConfigurablePanelBuilder) : (Row) -> Unit {
  override fun invoke(row: Row) {
    val configurable = outer.configurable
    configurable.sshConfigCombo.reload()
    row.cell(configurable.sshConfigCombo)
      .horizontalAlign(HorizontalAlign.FILL)
      .bind(SshConfigComboBox::getSelectedSshConfig, SshConfigComboBox::select, MutableProperty(
        getter = { configurable.config.findSshConfig(configurable.project) },
        setter = { configurable.config.setSshConfig(it) }))
  }
}
