package com.jetbrains.gateway.api

import javax.swing.JComponent
import javax.swing.JPanel

/**
 * A connector view that only runs an action instead of showing a component of its own.
 */
interface GatewayConnectorAction : GatewayConnectorView {
  /**
   * A new empty panel on every read; invoke() is what such a view does.
   */
  override val component: JComponent
    get() = JPanel()

  fun invoke()
}
