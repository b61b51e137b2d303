package com.jetbrains.gateway.ssh.panels

import com.intellij.ui.components.JBTextField
import com.jetbrains.gateway.GatewayBundle

/**
 * The port field's hint.
 */
internal object ChooseHostPanelPortTooltip : (JBTextField) -> Unit {
  override fun invoke(field: JBTextField) {
    field.toolTipText = GatewayBundle.message("ssh.port")
  }
}
