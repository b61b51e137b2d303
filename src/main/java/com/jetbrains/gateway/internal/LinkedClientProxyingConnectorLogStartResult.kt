package com.jetbrains.gateway.internal

import com.intellij.openapi.diagnostic.logger
import com.jetbrains.gateway.api.GatewayConnectionHandle

/**
 * Reports how starting the linked client ended.
 */
internal object LinkedClientProxyingConnectorLogStartResult : (GatewayConnectionHandle?) -> Unit {
  override fun invoke(handle: GatewayConnectionHandle?) {
    if (handle == null) logger<LinkedClientProxyingConnector>().warn("The linked client did not start")
    else logger<LinkedClientProxyingConnector>().info("Linked client started: ${handle.getTitle()}")
  }
}
