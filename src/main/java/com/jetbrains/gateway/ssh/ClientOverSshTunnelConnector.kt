package com.jetbrains.gateway.ssh

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.rd.util.withBackgroundProgressContext
import com.intellij.util.getFragmentParameters
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.thinClientLink.LinkedClientManager
import com.jetbrains.gateway.thinClientLink.ThinClientHandle
import com.jetbrains.rd.util.lifetime.Lifetime
import org.jetbrains.annotations.ApiStatus
import java.net.URI

@ApiStatus.Experimental
class ClientOverSshTunnelConnector(
  private val lifetime: Lifetime,
  private val connector: HostTunnelConnector, // used to create a port forwarding reverse channel on local machine
  // which proxies the traffic to the real host
  private val tcpJoinLink: URI // a join link from remote machine without a port-forwarding mechanism
) {
  suspend fun connect(): ThinClientHandle {
    // this is a join link to local port-forwarding proxy
    val resultLocalLink = withBackgroundProgressContext(
      GatewayBundle.message("ssh.deploy.portForwarding")
    ) {
      forwardPort(lifetime, connector, tcpJoinLink)
    }
    LOG.info("Port forwarding done, local join link=$resultLocalLink")

    return withBackgroundProgressContext(
      GatewayBundle.message("ssh.deploy.launchingThinClient")
    ) {
      LinkedClientManager.getInstance().startNewClient(
        lifetime,
        URI(resultLocalLink),
        connector.host
      )
    }
  }

  @Suppress("LocalVariableName")
  private suspend fun forwardPort(lifetime: Lifetime, connector: HostTunnelConnector, tcpJoinLink: URI): String {
    // Every fragment parameter except p is required; a missing one throws IllegalStateException
    // through error before any port is forwarded.
    val _jt = getFragmentParameters(tcpJoinLink)["jt"] ?: error("there is no join token in url")
    val _fp = getFragmentParameters(tcpJoinLink)["fp"] ?: error("there is no fingerprint in url")
    val _cb = getFragmentParameters(tcpJoinLink)["cb"] ?: error("there is no client build in url")
    val _productCode = getFragmentParameters(tcpJoinLink)["p"]
    val _jreBuild = getFragmentParameters(tcpJoinLink)["jb"] ?: error("there is no jre build in url")
    val port = tcpJoinLink.port
    // URI.getPort returns -1 when the link has no explicit port.
    if (port == -1) error("port should be specified in remote host link")
    val resultLocalPort = connector.connect(lifetime, port)
    // The product code is inserted after jt only when present; the other parameters keep the
    // values read from the remote link, and only the host and port change.
    return "tcp://127.0.0.1:${resultLocalPort}#jt=${_jt}${_productCode?.let { "&p=${it}" } ?: ""}&fp=${_fp}&cb=${_cb}&jb=${_jreBuild}"
  }

  companion object {
    private val LOG = logger<ClientOverSshTunnelConnector>()
  }
}
