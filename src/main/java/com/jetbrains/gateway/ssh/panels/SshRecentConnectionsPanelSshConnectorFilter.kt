/*
 * Predicate that accepts a Gateway connector only when it is an SshConnector and rejects every
 * other connector.
 */
package com.jetbrains.gateway.ssh.panels

import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.ssh.SshConnector
import java.util.function.Predicate

object SshRecentConnectionsPanelSshConnectorFilter : Predicate<GatewayConnector> {
  override fun test(extension: GatewayConnector): Boolean = extension is SshConnector
}
