package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.ui.ComboBox
import com.intellij.ssh.config.unified.SshConfig

/**
 * After the form's properties settle, repaints the host picker so it shows the edited entry.
 */
internal class ChooseHostPanelHostPickerRepaint(private val comboBox: ComboBox<SshConfig>) : () -> Unit {
  override fun invoke() {
    comboBox.repaint()
  }
}
