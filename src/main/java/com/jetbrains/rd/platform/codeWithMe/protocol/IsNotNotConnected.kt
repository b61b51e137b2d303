/*
 * Predicate that returns true for any connection state other than NOT_CONNECTED.
 */
package com.jetbrains.rd.platform.codeWithMe.protocol

internal object IsNotNotConnected : (ConnectionState) -> Boolean {
    override fun invoke(it: ConnectionState) = it != ConnectionState.NOT_CONNECTED
  }
