package com.jetbrains.gateway.ssh.panels

import com.intellij.ui.components.JBTextField
import com.jetbrains.gateway.GatewayBundle

/**
 * The user name field's hint.
 */
internal object ChooseHostPanelUsernameTooltip : (JBTextField) -> Unit {
  override fun invoke(field: JBTextField) {
    field.toolTipText = GatewayBundle.message("ssh.username")
  }
}
