package com.jetbrains.rd.platform.codeWithMe.network

import com.jetbrains.codeWithMe.model.IceServer
import com.jetbrains.rd.platform.codeWithMe.network.quic.StunTurnUrl

object CwmStunUtil {
  /**
   * Keeps the servers without credentials whose url parses as STUN over UDP or without an explicit transport.
   */
  fun filterSimpleStunServers(servers: List<IceServer>): List<StunTurnUrl> = servers.filter {
    it.username == null && it.credential == null
  }
    .mapNotNull { StunTurnUrl.tryParse(it.url) }
    .filter {
      it.protocol == StunTurnUrl.Protocol.STUN &&
      (it.transport == StunTurnUrl.Transport.UDP || it.transport == null)
    }

  /**
   * Keeps the servers with both credentials set whose url parses as TURN over UDP or without an explicit transport.
   */
  fun filterTurnServers(servers: List<IceServer>): List<IceServer> = servers.filter {
    it.username != null && it.credential != null
  }.filter {
    val url = StunTurnUrl.tryParse(it.url) ?: return@filter false

    url.protocol == StunTurnUrl.Protocol.TURN &&
    (url.transport == StunTurnUrl.Transport.UDP || url.transport == null)
  }
}
