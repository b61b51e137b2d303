/*
 * Builds the SSH target settings form as a function applied to a Panel. It first creates the SSH
 * config combo box and stores it on the configurable, then adds the server row, the
 * test-connection row, the rsync hint and the application directory field. The directory field
 * browses the target with the combo's current selection and is bound to the config's project root
 * through a property object.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.ssh.ui.unified.SshConfigComboBox
import com.intellij.ssh.ui.unified.SshConfigVisibility
import com.intellij.ui.dsl.builder.EMPTY_LABEL
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.intellij.openapi.ui.TextComponentAccessor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle

import java.awt.event.ActionEvent
import java.awt.event.ActionListener

@Suppress("HardCodedStringLiteral")
internal class SshTargetConfigurablePanelBuilder(val configurable: SshTargetConfigurable) : Function1<Panel, Unit> {
  override fun invoke(panel: Panel) {
    // Must run before the rows below, which read configurable.sshConfigCombo; its parent is
    // comboBoxDisposable, so it is disposed with the configurable's UI.
    configurable.sshConfigCombo = SshConfigComboBox(configurable.project, configurable.comboBoxDisposable, SshConfigVisibility.App)
    panel.row(RemoteSdkBundle.message("label.ssh.server"), SshTargetConfigurableSshServerRow(this))
    panel.row(EMPTY_LABEL, SshTargetConfigurableTestConnectionRow(this))
    panel.row("", SshTargetConfigurableRsyncHintRow)

    panel.row(RemoteSdkBundle.message("label.application.directory")) {
      val projectRootOnTarget = TextFieldWithBrowseButton()
      projectRootOnTarget.addActionListener(object : ActionListener {
        override fun actionPerformed(e: ActionEvent) {
          // The selection is read at click time, so browsing follows the server chosen now; it may
          // be null when nothing is selected.
          SshTargetType.handleBrowsing(
            configurable.sshConfigCombo.selectedUiDataAndName?.first,
            configurable.project,
            RemoteSdkBundle.message("title.application.directory"),
            projectRootOnTarget.textField,
            TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT
          )
        }
      })
      projectRootOnTarget.text = configurable.config.projectRootOnTarget

      cell(projectRootOnTarget)
        .bindText(SshTargetConfigurableProjectRootProperty(configurable.config))
        .comment(RemoteSdkBundle.message("label.application.directory.comment"))
        .horizontalAlign(HorizontalAlign.FILL)
    }
  }

}
