package com.jetbrains.gateway.api

import com.intellij.util.application
import com.jetbrains.rd.util.lifetime.Lifetime

interface GatewayUI {
  fun reset()

  fun resetEx()

  fun onReset(lifetime: Lifetime, action: (() -> Unit))

  /**
   * Invokes connectivity to remote instance with a given [parameters]
   * */
  fun connect(parameters: Map<String, String>, onDone: (() -> Unit)? = null)

  fun setLastConnectorId(connectorId: String, temp: Boolean)

  /**
   * Last connector that was used
   * */
  fun getLastConnectorId(): String?

  companion object {
    // Resolved as an application-level service, so all callers share one instance; a GatewayUI
    // implementation must be registered.
    fun getInstance(): GatewayUI {
      return application.getService(GatewayUI::class.java)
    }
  }
}
