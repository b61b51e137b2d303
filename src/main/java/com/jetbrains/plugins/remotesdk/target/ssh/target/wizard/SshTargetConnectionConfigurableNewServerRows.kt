/*
 * Builds the host, port and username rows of a form, binding each text field to the matching
 * property of the configurable's connection data so values load into the fields and are written
 * back on apply. Checks registered for apply report a blank host or username, and the shared port
 * check validates the port text.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.intellij.util.ui.JBDimension
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshTargetConnectionConfigurable.Companion.errorOnApplyIfEnabled
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshTargetConnectionConfigurable.Companion.validatePortTextField
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.SshTargetConnectionConfigurable.Companion.validationOnApplyIfEnabled
import javax.swing.SwingConstants

internal class SshTargetConnectionConfigurableNewServerRows(private val outer: SshTargetConnectionConfigurablePanelBuilder) : (Panel) -> Unit {
  override operator fun invoke(panel: Panel) {
    // Host and port share one row, and the host field takes the resizable column so it grows while
    // the port field keeps its six-column width.
    panel.row(RemoteSdkBundle.message("host.label")) {
      textField()
        .bindText(outer.configurable.connectionData::host)
        .resizableColumn()
        .horizontalAlign(HorizontalAlign.FILL)
        .errorOnApplyIfEnabled(RemoteSdkBundle.message("sst.target.connection.step.validation.dialog.message.host.not.provided")) { it.text.isBlank() }
      textField()
        .label(RemoteSdkBundle.message("label.port"))
        .columns(6)
        .applyToComponent {
          // The minimum width of 60 keeps the narrow port field from collapsing, and right
          // alignment lines the digits up like a number.
          minimumSize = JBDimension(60, -1)
          horizontalAlignment = SwingConstants.RIGHT
        }
        .bindIntText(outer.configurable.connectionData::port)
        .validationOnApplyIfEnabled { validatePortTextField(it) }
    }
    panel.row(RemoteSdkBundle.message("username.label")) {
      textField().horizontalAlign(HorizontalAlign.FILL)
        .bindText(outer.configurable.connectionData::username)
        .errorOnApplyIfEnabled(RemoteSdkBundle.message("sst.target.connection.step.validation.dialog.message.username.not.provided")) { it.text.isBlank() }
    }
  }
}
