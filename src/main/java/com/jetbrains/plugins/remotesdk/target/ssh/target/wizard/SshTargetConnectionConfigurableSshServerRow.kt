/*
 * Places the configurable's shared SSH config combo box in a form row and binds its selection to
 * the connection data's existing config. Loading selects the stored config and applying stores the
 * selected one. The check on apply also receives whether the configurable is at application level.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.ui.unified.SshConfigComboBox
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshTargetConnectionConfigurable.Companion.validateSshConfigComboBox
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshTargetConnectionConfigurable.Companion.validationOnApplyIfEnabled
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshTargetConnectionConfigurable.Level

internal class SshTargetConnectionConfigurableSshServerRow(private val outer: SshTargetConnectionConfigurablePanelBuilder) :
  (Row) -> Unit {
  override fun invoke(row: Row) {
    // Reloads the combo's entries before binding, so the stored config is selected from the
    // current list.
    outer.configurable.sshConfigCombo.reload()
    outer.configurable.sshConfigComboCell = row.cell(outer.configurable.sshConfigCombo)
      .horizontalAlign(HorizontalAlign.FILL)
      .bind(
        { obj: SshConfigComboBox -> obj.selectedSshConfig },
        { obj: SshConfigComboBox, selectedSshConfig: SshConfig? -> obj.select(selectedSshConfig) },
        outer.configurable.connectionData::existingConfig.toMutableProperty()
      )
      .validationOnApplyIfEnabled { validateSshConfigComboBox(it, outer.configurable.level == Level.APPLICATION) }
  }
}
