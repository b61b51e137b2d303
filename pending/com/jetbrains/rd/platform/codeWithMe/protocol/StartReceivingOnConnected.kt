/*
 * Connection-state callback that starts receiving on the transport's framed byte channel whenever
 * the state equals CONNECTED; every other state is ignored.
 */
package com.jetbrains.rd.platform.codeWithMe.protocol

internal class StartReceivingOnConnected(private val transport: SecureWireOverStreamTransport) : (ConnectionState) -> Unit {
    override fun invoke(it: ConnectionState) {
      if (it == ConnectionState.CONNECTED) {
        transport.framedByteChannel.startReceiving()
      }
    }
  }
