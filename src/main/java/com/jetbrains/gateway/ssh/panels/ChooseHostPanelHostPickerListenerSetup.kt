package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.ui.ComboBox
import com.intellij.ssh.config.unified.SshConfig

/**
 * Makes the host picker copy each picked entry into the form.
 */
internal class ChooseHostPanelHostPickerListenerSetup(internal val parent: ChooseHostPanelHostPickerRow) : (ComboBox<SshConfig>) -> Unit {
  override fun invoke(comboBox: ComboBox<SshConfig>) {
    comboBox.addActionListener(ChooseHostPanelHostPickerListener(this))
  }
}
