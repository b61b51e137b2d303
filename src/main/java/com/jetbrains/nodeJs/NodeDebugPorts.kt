package com.jetbrains.nodeJs

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

/**
 * A loopback address with a port that is free now (the system picks it; it is released at once for Node.js to take).
 */
fun findAvailablePortOnLocalhost(): InetSocketAddress {
  val loopback = InetAddress.getLoopbackAddress()
  // Backlog 1: this socket never accepts; it only obtains a free port number.
  ServerSocket(0, 1, loopback).use {
    return InetSocketAddress(loopback, it.localPort)
  }
}
