/*
 * Fills a layout row with the dialog's shared password field and save option combo box, labelling
 * the field according to the kind of SSH prompt the dialog was opened for.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.ssh.ui.SshPasswordPrompt
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.jetbrains.gateway.GatewayBundle

/**
 * Adds the password field, labelled by the kind of request, and the save option combo box to the row.
 */
internal class AuthenticationDialogPasswordRow(private val outer: AuthenticationDialogCenterPanelContent) : Function1<Row, Unit> {
  override fun invoke(row: Row) {
    // A null request or any other request kind leaves the label empty.
    var prompt = ""
    if (outer.dialog.request is SshPasswordPrompt.Request.Password) {
      prompt = GatewayBundle.message("ssh.password")
    } else if (outer.dialog.request is SshPasswordPrompt.Request.Key) {
      // The key file path follows the passphrase text after a single space.
      prompt = GatewayBundle.message("ssh.key.passphrase") + " " + (outer.dialog.request as SshPasswordPrompt.Request.Key).keyFilePath
    } else if (outer.dialog.request is SshPasswordPrompt.Request.KeyboardInteractive) {
      prompt = GatewayBundle.message("ssh.one.time.password")
    }
    // The label goes above the field, and the field fills a resizable column, so extra width goes
    // to it and not to the combo box.
    row.cell(outer.dialog.passwordField)
      .horizontalAlign(HorizontalAlign.FILL)
      .resizableColumn()
      .label(prompt, LabelPosition.TOP)
    row.cell(outer.dialog.saveOptionComboBox)
  }

}
