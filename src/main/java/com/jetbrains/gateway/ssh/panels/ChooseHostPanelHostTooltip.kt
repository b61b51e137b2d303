package com.jetbrains.gateway.ssh.panels

import com.intellij.ui.components.JBTextField
import com.jetbrains.gateway.GatewayBundle

/**
 * The host field's hint.
 */
internal object ChooseHostPanelHostTooltip : (JBTextField) -> Unit {
  override fun invoke(field: JBTextField) {
    field.toolTipText = GatewayBundle.message("ssh.host")
  }
}
