/*
 * Builds the SSH connection form in the Kotlin UI DSL. A radio button group, bound to the
 * connection data's use-existing-config property, picks between two row ranges: rows for a new
 * server, and rows with an SSH config combo. At application level, the existing-config range also
 * gets a hint with a link. The link appears only when a project-level config is selected, and it
 * moves that config's data through SshConfigManager.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ssh.ui.unified.SshConfigComboBox
import com.intellij.ssh.ui.unified.SshConfigVisibility
import com.intellij.ui.dsl.builder.HyperlinkEventAction
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.layout.and
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle

internal class SshTargetConnectionConfigurablePanelBuilder(val configurable: SshTargetConnectionConfigurable) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    // The selected radio cell decides which of the two row ranges below is visible and enabled.
    panel.buttonsGroup(init = SshTargetConnectionConfigurableConnectionKindButtons(this))
      .bind(SshTargetConnectionConfigurableUseExistingConfigProperty(configurable.connectionData))

    with(SshTargetConnectionConfigurable) {
      // visibleAndEnabledIf hides these rows and also disables them while the new-server radio is
      // unselected, so they cannot be edited in that state.
      panel.rowsRange(SshTargetConnectionConfigurableNewServerRows(this@SshTargetConnectionConfigurablePanelBuilder))
        .visibleAndEnabledIf(configurable.newServerRadioButtonCell.selected)
      panel.rowsRange {
        // The combo is created here, before the rows and the link action that read
        // configurable.sshConfigCombo. The !! throws if configurable.disposable is still null when
        // the panel is built.
        configurable.sshConfigCombo = SshConfigComboBox(configurable.project, configurable.disposable!!,
                                                        SshConfigVisibility.Project)
        row(RemoteSdkBundle.message("label.ssh.server"),
            SshTargetConnectionConfigurableSshServerRow(this@SshTargetConnectionConfigurablePanelBuilder))
        // Only an APPLICATION-level configurable gets the hint and the move link. At PROJECT level
        // this block is skipped entirely.
        if (configurable.level == SshTargetConnectionConfigurable.Level.APPLICATION) {
          // Shown when a project-level SSH configuration is selected: offer moving it to the IDE level
          rowsRange {
            row {
              text(RemoteSdkBundle.message("ssh.target.connection.step.text.ssh.configuration.must.be.saved.in.ide.settings"),
                   action = SshTargetConnectionConfigurableProjectSettingsHelpLink)
            }.topGap(TopGap.SMALL)
            row {
              text(RemoteSdkBundle.message("ssh.target.connection.step.text.move.ssh.configuration.to.app.level"),
                   action = HyperlinkEventAction {
                     val manager = SshConfigManager.getInstance(configurable.project)
                     // With no entry selected in the combo, sshUiData is null and clicking the
                     // link does nothing.
                     val sshUiData = configurable.sshConfigCombo.selectedUiDataAndName?.first
                     if (sshUiData != null) {
                       manager.moveDataConfig(sshUiData)
                     }
                   })
            }
          }.visibleIf(configurable.existingServerRadioButtonCell.selected.and(
            configurable.sshConfigComboCell.projectLevelConfigSelected))
        }
      }.visibleAndEnabledIf(configurable.existingServerRadioButtonCell.selected)
    }
  }
}
