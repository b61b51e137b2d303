package com.jetbrains.gateway.ssh.panels

import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.ssh.SshConnector
import java.util.function.Predicate

/**
 * Selects only the SSH connector among registered Gateway connectors.
 */
object SshRecentConnectionsPanelCreateRecentProjectsInnerPanelPanelConnectorClosure1x2x1x1x2x1 : Predicate<GatewayConnector> {
  override fun test(extension: GatewayConnector): Boolean = extension is SshConnector
}
