/*
 * Ties a forwarded port to a lifetime. When invoked, it fetches the project's
 * PortForwardingManager and combines the port number, type and session origin held by its parent
 * with the custom actions and events processor into a ForwardedPortInfo. It then brackets two
 * closures on that lifetime.
 */
package com.jetbrains.rdserver.portForwarding.utils

import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.portForwarding.ForwardedPortInfo
import com.jetbrains.rdserver.portForwarding.PortForwardingManager
import kotlin.jvm.internal.Lambda

internal class PortForwardingSessionUtilsForwardPortForLifetime(
  private val parent: PortForwardingSessionUtilsOnPortForwardingAvailable1,
  private val customActions: List<AnAction>,
  private val eventsProcessor: PortForwardingSessionUtilsOnPortForwardingAvailable1EventsProcessor1
) : Lambda<Unit>(1), (Lifetime) -> Unit {
  override fun invoke(it: Lifetime) {
    val manager = PortForwardingManager.getInstance(parent.`$project`)
    // A new ForwardedPortInfo is built on each invocation, and both bracket closures receive this
    // same instance.
    val info = ForwardedPortInfo(parent.`$portNumber`, parent.`$portType`, parent.`$sessionOrigin`, customActions, eventsProcessor)
    // Runs the opening action now and the closing action when the lifetime terminates
    it.bracketIfAlive(
      PortForwardingSessionUtilsOnPortForwardingAvailableClosure1x2x1(manager, info),
      PortForwardingSessionUtilsOnPortForwardingAvailableClosure1x2x2(manager, info)
    )
  }
}
