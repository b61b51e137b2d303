package com.jetbrains.gateway.ssh.panels

import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.jetbrains.gateway.GatewayBundle

/**
 * The host form: the Linux hint, the host picker, the user name, host and port fields, and the
 * private key choice.
 */
internal class ChooseHostPanelHostForm(private val panel: ChooseHostPanel) : (Panel) -> Unit {
  override fun invoke(builder: Panel) {
    builder.row(init = ChooseHostPanelLinuxServerNoteRow)
    builder.row(GatewayBundle.message("ssh.connection"), ChooseHostPanelHostPickerRow(panel))
    builder.row(GatewayBundle.message("ssh.username"), ChooseHostPanelUsernameRow(panel))
    builder.row(GatewayBundle.message("ssh.host"), ChooseHostPanelHostAndPortRow(panel))
    builder.row {
      checkBox(GatewayBundle.message("ssh.private.key"))
        .applyToComponent {
          isSelected = panel.keyTypeProperty.get()
          addActionListener { panel.keyTypeProperty.set(isSelected) }
          panel.keyTypeProperty.afterChange { if (isSelected != it) isSelected = it }
        }
        .enabledIf(panel.editModeEnabledPredicate)
      textField()
        .bindText(panel.keyPathProperty)
        .horizontalAlign(HorizontalAlign.FILL)
        .resizableColumn()
        .enabledIf(panel.editModeEnabledPredicate)
    }
  }
}
