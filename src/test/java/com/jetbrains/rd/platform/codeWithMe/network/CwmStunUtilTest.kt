package com.jetbrains.rd.platform.codeWithMe.network

import com.jetbrains.codeWithMe.model.IceServer
import com.jetbrains.rd.platform.codeWithMe.network.quic.StunTurnUrl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class CwmStunUtilTest {
  /**
   * Each entry covers one filter case: plain stun, an IPv6 literal with a port, stun with
   * credentials, turn over udp and tcp, turns, turn without a password, and a scheme that is
   * neither.
   */
  private val servers = listOf(
    IceServer("stun:stun.example.org"),
    IceServer("stun:[::1]:3479"),
    IceServer("stun:with.credentials.org", "u", "p"),
    IceServer("turn:turn.example.org:3478?transport=udp", "u", "p"),
    IceServer("turn:turn.example.org:3478?transport=tcp", "u", "p"),
    IceServer("turns:secure.example.org", "u", "p"),
    IceServer("turn:no.password.org", "u", null),
    IceServer("http://not.stun.org"),
  )

  @Test
  fun simpleStunServersAreUdpStunWithoutCredentials() {
    // Only stun entries without credentials pass. The IPv6 host loses its brackets, and a missing
    // port becomes 3478.
    val urls = CwmStunUtil.filterSimpleStunServers(servers)
    assertEquals(listOf("stun.example.org", "::1"), urls.map { it.host })
    assertEquals(listOf(3478, 3479), urls.map { it.portNotNull })
  }

  @Test
  fun turnServersNeedBothCredentialsAndUdp() {
    val turn = CwmStunUtil.filterTurnServers(servers)
    // Turn entries need both a username and a password, and tcp transport is dropped, while turns
    // without a transport is kept.
    assertEquals(listOf("turn:turn.example.org:3478?transport=udp", "turns:secure.example.org"), turn.map { it.url })
  }

  @Test
  fun parsesSchemesPortsAndRejectsMalformedUrls() {
    val secure = StunTurnUrl.tryParse("turns:secure.example.org")!!
    assertEquals(StunTurnUrl.Protocol.TURN, secure.protocol)
    // A turns URL without a port defaults to 5349, and both scheme and transport are matched
    // without regard to case.
    assertEquals(5349, secure.portNotNull)
    assertEquals(StunTurnUrl.Transport.TCP, StunTurnUrl.tryParse("TURN:h:1?transport=TCP")!!.transport)
    // A transport on stun, a port over 65535, an unclosed IPv6 bracket and an empty host all give
    // null instead of throwing.
    assertNull(StunTurnUrl.tryParse("stun:host?transport=udp"))
    assertNull(StunTurnUrl.tryParse("stun:host:70000"))
    assertNull(StunTurnUrl.tryParse("stun:[::1"))
    assertNull(StunTurnUrl.tryParse("turn:"))
  }
}
