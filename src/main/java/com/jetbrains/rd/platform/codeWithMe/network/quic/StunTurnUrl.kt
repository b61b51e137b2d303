package com.jetbrains.rd.platform.codeWithMe.network.quic

/**
 * A parsed STUN or TURN server url: `stun:host[:port]`, `stuns:...`, `turn:host[:port][?transport=udp|tcp]`, `turns:...`.
 * A host may be an IPv6 literal in brackets.
 */
data class StunTurnUrl(
  val protocol: Protocol,
  val secure: Boolean,
  val host: String,
  val port: Int?,
  val transport: Transport?
) {
  enum class Protocol { STUN, TURN }

  enum class Transport { UDP, TCP }

  /** The given port, else the default one: 3478, or 5349 over TLS. */
  val portNotNull: Int get() = port ?: if (secure) DEFAULT_SECURE_PORT else DEFAULT_PORT

  override fun toString(): String {
    val scheme = protocol.name.lowercase() + if (secure) "s" else ""
    // A host with a colon is an IPv6 literal and needs its brackets back, or the port colon would
    // be ambiguous.
    val hostPart = if (host.contains(':')) "[$host]" else host
    val portPart = port?.let { ":$it" } ?: ""
    val transportPart = transport?.let { "?transport=" + it.name.lowercase() } ?: ""
    return "$scheme:$hostPart$portPart$transportPart"
  }

  companion object {
    const val DEFAULT_PORT = 3478
    const val DEFAULT_SECURE_PORT = 5349

    /** The parsed url, or null when it is not a well-formed STUN/TURN url. */
    fun tryParse(url: String): StunTurnUrl? {
      // Index 0 means an empty scheme and -1 means no colon at all; both are rejected.
      val colon = url.indexOf(':')
      if (colon <= 0) return null
      val (protocol, secure) = when (url.substring(0, colon).lowercase()) {
        "stun" -> Protocol.STUN to false
        "stuns" -> Protocol.STUN to true
        "turn" -> Protocol.TURN to false
        "turns" -> Protocol.TURN to true
        else -> return null
      }
      var rest = url.substring(colon + 1)
      var transport: Transport? = null
      // The query is cut off before the host is parsed, so a '?' never ends up in host or port.
      val query = rest.indexOf('?')
      if (query >= 0) {
        // only TURN urls carry a transport
        if (protocol != Protocol.TURN) return null
        val parameter = rest.substring(query + 1)
        if (!parameter.startsWith("transport=")) return null
        transport = when (parameter.substring("transport=".length).lowercase()) {
          "udp" -> Transport.UDP
          "tcp" -> Transport.TCP
          else -> return null
        }
        rest = rest.substring(0, query)
      }
      val host: String
      val portText: String?
      if (rest.startsWith("[")) {
        val end = rest.indexOf(']')
        if (end < 0) return null
        host = rest.substring(1, end)
        val after = rest.substring(end + 1)
        portText = when {
          after.isEmpty() -> null
          after.startsWith(":") -> after.substring(1)
          else -> return null
        }
      }
      else {
        // Without brackets the last colon splits off the port; a colon still left in the host
        // rejects the url, e.g. "turn:a:b:3478".
        val portColon = rest.lastIndexOf(':')
        host = if (portColon >= 0) rest.substring(0, portColon) else rest
        portText = if (portColon >= 0) rest.substring(portColon + 1) else null
        if (host.contains(':')) return null
      }
      if (host.isEmpty() || host.contains('/') || host.contains('@')) return null
      // An empty, non-numeric or out-of-range port rejects the whole url, e.g. "stun:h:0" gives
      // null.
      val port = portText?.let { text -> text.toIntOrNull()?.takeIf { it in 1..65535 } ?: return null }
      return StunTurnUrl(protocol, secure, host, port, transport)
    }
  }
}
