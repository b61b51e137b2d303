package com.jetbrains.codeWithMe.model

/** An ICE server offered to the session: its STUN/TURN url and, for TURN, the credentials. */
data class IceServer(
  val url: String,
  val username: String? = null,
  val credential: String? = null
)
