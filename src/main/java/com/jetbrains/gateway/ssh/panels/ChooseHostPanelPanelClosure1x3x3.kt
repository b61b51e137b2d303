package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.ui.ComboBox
import com.intellij.ssh.config.unified.SshConfig

/**
 * Makes the host picker copy each picked entry into the form.
 */
internal class ChooseHostPanelPanelClosure1x3x3(internal val parent: ChooseHostPanelPanelClosure1x3) : (ComboBox<SshConfig>) -> Unit {
  override fun invoke(comboBox: ComboBox<SshConfig>) {
    // Each pick fires an action event, and the listener copies that entry into the form.
    comboBox.addActionListener(ChooseHostPanelPanelClosure1x3x3x1(this))
  }
}
