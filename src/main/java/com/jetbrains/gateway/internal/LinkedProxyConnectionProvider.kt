/*
 * Accepts internal_lpc requests carrying a url and starts a linked client for that link. The
 * client runs under a lifetime nested in the application's lifetime, and the result is returned as
 * a connection handle.
 */
package com.jetbrains.gateway.internal

import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.util.getApplication
import com.jetbrains.gateway.api.ConnectionRequestor
import com.jetbrains.gateway.api.GatewayConnectionHandle
import com.jetbrains.gateway.api.GatewayConnectionProvider
import com.jetbrains.gateway.thinClientLink.LinkedClientManager
import java.net.URI

class LinkedProxyConnectionProvider : GatewayConnectionProvider {
  override fun isApplicable(parameters: Map<String, String>): Boolean {
    // All three must hold: the type matches, a url key is present and the application is in
    // internal mode. Any url value passes here, because it is parsed only in connect.
    return parameters["type"] == LINKED_PROXY_INTERNAL_CONNECTOR_TYPE && parameters.containsKey("url") && getApplication().isInternal
  }

  override suspend fun connect(
    parameters: Map<String, String>,
    requestor: ConnectionRequestor
  ): GatewayConnectionHandle? {
    parameters["url"]?.let { url ->
      val initialLink = URI.create(url)
      val clientHandle = LinkedClientManager.getInstance()
        .startNewClient(getApplication().defineNestedLifetime(), initialLink, initialLink.host

      )
      // The handle receives the client's own lifetime as well as the client handle.
      return LinkedProxyConnectionProviderConnectionHandle(url, clientHandle, clientHandle.lifetime)
    }
    // Reached only when url is absent, which isApplicable already excludes.
    return null
  }

  companion object {
    const val LINKED_PROXY_INTERNAL_CONNECTOR_TYPE = "internal_lpc"
  }
}
