package com.jetbrains.rd.platform.codeWithMe.protocol

/**
 * State of a client/host transport: not yet connected, connected, closed by either side, or failed with a cause.
 */
sealed class ConnectionState {
  object NOT_CONNECTED : ConnectionState() {
    override fun toString(): String = "NOT_CONNECTED"
  }

  object CONNECTED : ConnectionState() {
    override fun toString(): String = "CONNECTED"
  }

  object CLOSED : ConnectionState() {
    override fun toString(): String = "CLOSED"
  }

  /**
   * The only state with data; equals is not overridden, so two FAULTED values are never equal;
   * test with 'is'.
   */
  class FAULTED(val cause: Throwable) : ConnectionState() {
    override fun toString(): String = "FAULTED($cause)"
  }
}
