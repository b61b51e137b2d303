/*
 * Supplies GatewayWelcomeFrame as the application's welcome frame.
 */
package com.jetbrains.gateway.welcomeScreen

import com.intellij.openapi.wm.WelcomeFrameProvider

private class GatewayWelcomeFrameProvider : WelcomeFrameProvider {
  override fun createFrame() = GatewayWelcomeFrame()
}
