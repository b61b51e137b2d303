/*
 * Creates connection frames on the UI thread and keeps a list of them, so a terminating frame can
 * check whether it is the last one. closeWelcomeFrame either closes the welcome frame or resets
 * the Gateway UI, depending on a registry flag.
 */
package com.jetbrains.gateway.connectionFrame

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import com.intellij.util.application
import com.jetbrains.gateway.api.GatewayConnectionHandle
import com.jetbrains.gateway.api.GatewayUI
import com.jetbrains.gateway.connection.GatewayConnectionFrameManager
import com.jetbrains.gateway.welcomeScreen.GatewayWelcomeFrame
import com.jetbrains.rd.util.addUnique

class ConnectionFrameManagerImpl : GatewayConnectionFrameManager {
  private val frames = mutableListOf<ConnectionFrame>()

  override fun create(handle: GatewayConnectionHandle) {
    application.assertIsDispatchThread()

    logger.debug("Create connection frame for ${handle.title}")

    handle.lifetime.onTermination(ConnectionFrameManagerImplLogTermination(handle))

    val frame = ConnectionFrame(handle)
    // addUnique ties this list entry to the handle's lifetime.
    frames.addUnique(handle.lifetime, frame)
  }

  override fun closeWelcomeFrame() {
    application.assertIsDispatchThread()

    if (Registry.`is`("gateway.close.welcome.frame.after.connection")) {
      (WelcomeFrame.getInstance() as GatewayWelcomeFrame).close()
    } else {
      GatewayUI.getInstance().reset()
    }
  }

  /**
   * Returns a copy, so callers can iterate over it while the underlying list changes.
   */
  fun get(): List<ConnectionFrame> = frames.toList()

  companion object {
    internal val logger = logger<ConnectionFrameManagerImpl>()
  }
}
