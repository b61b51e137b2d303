/*
 * Predicate over connection states that returns true only for CONNECTED, tested with a type check.
 */
package com.jetbrains.rd.platform.codeWithMe.protocol

internal object IsConnected : (ConnectionState) -> Boolean {
    override fun invoke(it: ConnectionState): Boolean = it is ConnectionState.CONNECTED
  }
