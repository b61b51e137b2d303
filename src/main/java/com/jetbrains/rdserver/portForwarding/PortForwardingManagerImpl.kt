package com.jetbrains.rdserver.portForwarding

import java.util.concurrent.ConcurrentHashMap

class PortForwardingManagerImpl : PortForwardingManager {
  private val forwarded = ConcurrentHashMap<Int, ForwardedPortInfo>()

  /**
   * This is a copy sorted by host port, so changes made later do not show in a list already taken.
   */
  override val ports: List<ForwardedPortInfo> get() = forwarded.values.sortedBy { it.hostPort }

  /** Forwards the port, replacing an earlier forwarding of the same host port. */
  override fun forwardPort(info: ForwardedPortInfo) {
    // A port outside 1..65535 throws IllegalArgumentException.
    require(info.hostPort in 1..65535) { "not a port: ${info.hostPort}" }
    forwarded[info.hostPort] = info
  }

  /** Forwards the port unless it is forwarded already. */
  fun forwardPortIfNeeded(info: ForwardedPortInfo) {
    forwarded.putIfAbsent(info.hostPort, info)
  }

  override fun removePort(hostPort: Int) {
    // Only a port that was actually forwarded tells its events processor. An unknown port does
    // nothing.
    forwarded.remove(hostPort)?.eventsProcessor?.onPortForwardingEnded(hostPort)
  }

  /** A guest reports the local port it serves a forwarded host port on, or why it could not. */
  fun portForwarded(hostPort: Int, clientPort: Int?, failure: String?) {
    // Reports for ports that are no longer forwarded are dropped.
    val info = forwarded[hostPort] ?: return
    // A null clientPort counts as a failure, reported as "unknown" when no reason came.
    if (clientPort != null) info.eventsProcessor?.onPortForwarded(hostPort, clientPort)
    else info.eventsProcessor?.onPortForwardingFailed(hostPort, failure ?: "unknown")
  }
}
