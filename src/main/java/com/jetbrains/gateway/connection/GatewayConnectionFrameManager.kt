package com.jetbrains.gateway.connection

import com.intellij.util.application
import com.jetbrains.gateway.api.GatewayConnectionHandle

/**
 * Opens a connection frame for each established connection and closes the welcome frame once
 * connected. Resolved as an application service.
 */
interface GatewayConnectionFrameManager {
  fun create(handle: GatewayConnectionHandle)

  fun closeWelcomeFrame()

  companion object {
    // Looked up on each call; an implementation must be registered as an application service.
    fun getInstance(): GatewayConnectionFrameManager = application.getService(GatewayConnectionFrameManager::class.java)
  }
}
