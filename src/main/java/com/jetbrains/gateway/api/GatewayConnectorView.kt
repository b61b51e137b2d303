package com.jetbrains.gateway.api

import javax.swing.JComponent

/**
 * What a connector shows when the user picks it.
 */
interface GatewayConnectorView {
  /**
   * GatewayConnectorAction supplies a new empty panel here on every read.
   */
  val component: JComponent
}
