package com.jetbrains.gateway.ssh

import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Opens a tunnel to a port on the host for as long as the lifetime lasts; returns the local port.
 */
interface HostTunnelConnector {
  val host: String

  /**
   * Returns the local port to connect to; port is the one on the host.
   */
  suspend fun connect(lifetime: Lifetime, port: Int): Int
}
