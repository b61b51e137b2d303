package com.jetbrains.gateway.ssh.panels

import com.intellij.ui.layout.ComponentPredicate

/**
 * True while the picked entry can be edited, i.e. while the new-connection placeholder is picked.
 */
internal class ChooseHostPanelEditModeEnabledPredicate(private val panel: ChooseHostPanel) : ComponentPredicate() {
  override fun invoke(): Boolean = panel.editModeProperty.get()

  override fun addListener(listener: (Boolean) -> Unit) {
    panel.editModeProperty.afterChange(listener)
  }
}
