package com.jetbrains.gateway.api

import com.intellij.openapi.extensions.ExtensionPointName
import org.jetbrains.concurrency.Promise

/**
 * Takes a "jetbrains-gateway://KEY#REST" link: returns a promise that completes once connected, or
 * null when the key is not this handler's.
 */
interface GatewayUrlHandler {
  /**
   * Null, not a failed promise, says the key is not this handler's; a failed promise means a
   * connection attempt failed.
   */
  fun tryConnect(key: String, rest: String, requestor: ConnectionRequestor): Promise<Unit>?

  companion object {
    val EP: ExtensionPointName<GatewayUrlHandler> = ExtensionPointName.create("com.jetbrains.gatewayUrlHandler")
  }
}
