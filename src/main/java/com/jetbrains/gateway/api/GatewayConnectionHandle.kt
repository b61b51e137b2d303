package com.jetbrains.gateway.api

import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/**
 * An established connection: lives as long as [lifetime] and shows [createComponent] in its window.
 */
abstract class GatewayConnectionHandle(val lifetime: Lifetime) {
  abstract fun createComponent(): JComponent

  abstract fun getTitle(): String
}
