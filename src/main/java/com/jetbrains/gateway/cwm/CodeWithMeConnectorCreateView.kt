package com.jetbrains.gateway.cwm

import com.jetbrains.gateway.api.GatewayConnectorView
import com.jetbrains.gateway.api.GatewayCustomViewConnectorContextKind
import javax.swing.JComponent

/**
 * The Code With Me connector's view: its link field and join button, as on the welcome screen.
 */
internal class CodeWithMeConnectorCreateView : GatewayConnectorView {
  /**
   * Built once per view object, from a new CodeWithMeConnector, in its welcome screen layout.
   */
  override val component: JComponent = CodeWithMeConnector().getCustomView(GatewayCustomViewConnectorContextKind.WELCOME_SCREEN)
}
