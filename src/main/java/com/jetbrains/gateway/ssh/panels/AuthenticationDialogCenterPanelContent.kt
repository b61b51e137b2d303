package com.jetbrains.gateway.ssh.panels

import com.intellij.ui.dsl.builder.Panel

/**
 * Content of the authentication dialog: the host being connected to, then the secret field and
 * the save option.
 */
internal class AuthenticationDialogCenterPanelContent(val dialog: AuthenticationDialog) : Function1<Panel, Unit> {
  override fun invoke(panel: Panel) {
    panel.row { label(dialog.host) }
    panel.row(init = AuthenticationDialogPasswordRow(this))
  }
}
