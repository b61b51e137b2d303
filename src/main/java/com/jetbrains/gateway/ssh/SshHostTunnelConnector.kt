/*
 * Opens an SSH tunnel for this host's credentials, reading a registry flag on every connect call
 * to choose between a reconnecting forwarder and a direct one-shot port forward.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.remote.RemoteCredentials
import com.jetbrains.rd.util.lifetime.Lifetime

internal class SshHostTunnelConnector(private val remoteCredentials: RemoteCredentials) : HostTunnelConnector {
    companion object {
        private val logger = Logger.getInstance(SshHostTunnelConnector::class.java)
    }

    override val host: String
        get() = remoteCredentials.host

    /**
     * Returns the port number reported by whichever forwarding path the flag selects; both paths
     * receive the caller's lifetime.
     */
    override suspend fun connect(lifetime: Lifetime, port: Int): Int {
        val isReconnectionEnabledProperty = "com.jetbrains.gateway.ssh.reconnection.enabled"
        val isReconnectionEnabled = Registry.`is`(isReconnectionEnabledProperty)
        // Logs the raw registry value next to the parsed boolean, so logs show which forwarding
        // path was taken.
        logger.info("$isReconnectionEnabledProperty=${Registry.get(isReconnectionEnabledProperty)}, isReconnectionEnabled=$isReconnectionEnabled")

        if (isReconnectionEnabled)   {
            logger.info("Using reconnecting port forwarder")
            val forwarder = SshPortForwarder(lifetime, remoteCredentials, port)
            return forwarder.beginForwarding()
        }
        else {
            logger.info("Using non-reconnecting port forwarder")
            // Passes the same port number for both ends of the forward.
            return remoteCredentials.forwardPort(lifetime, port, port)
        }
    }
}
