package com.jetbrains.gateway.api

import javax.swing.JComponent

/**
 * A connector that draws its own view in place of the standard connector entry, on the welcome
 * screen or in the sidebar.
 */
interface GatewayCustomViewConnector : GatewayConnector {
  /**
   * Called with the place the view goes; CodeWithMeConnectorCreateView asks for WELCOME_SCREEN.
   */
  fun getCustomView(ctx: GatewayCustomViewConnectorContextKind): JComponent
}
