package com.jetbrains.gateway.connectionFrame

import com.jetbrains.gateway.api.GatewayConnectionHandle

/**
 * Runs when a connection's lifetime ends: notes that its frame goes away.
 */
internal class ConnectionFrameManagerImplLogTermination(private val handle: GatewayConnectionHandle) : () -> Unit {
  override fun invoke() {
    ConnectionFrameManagerImpl.logger.debug("Connection ${handle.title} terminated, its frame closes")
  }
}
