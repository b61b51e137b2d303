/*
 * Builds one welcome-screen tab for each registered GatewayConnector that is a
 * GatewayCustomViewConnector, keeping connector order. Each tab takes the connector's title and a
 * rescaled copy of its icon. Its body is the connector's custom view for the SIDEBAR context, laid
 * on the welcome screen's main background.
 */
package com.jetbrains.gateway.welcomeScreen

import com.intellij.openapi.Disposable
import com.intellij.openapi.wm.WelcomeScreen
import com.intellij.openapi.wm.WelcomeScreenTab
import com.intellij.openapi.wm.WelcomeTabFactory
import com.intellij.openapi.wm.impl.welcomeScreen.TabbedWelcomeScreen
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.IconUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.api.GatewayCustomViewConnector
import com.jetbrains.gateway.api.GatewayCustomViewConnectorContextKind
import javax.swing.Icon
import javax.swing.JComponent

class GatewayCustomViewConnectorsWelcomeTabs : WelcomeTabFactory {
  override fun createWelcomeTabs(ws: WelcomeScreen, parentDisposable: Disposable): List<WelcomeScreenTab> {
    return GatewayConnector.getConnectors()
      .filterIsInstance<GatewayCustomViewConnector>()
      .map { c ->
        object : TabbedWelcomeScreen.DefaultWelcomeScreenTab(c.title, getIcon(c.icon)) {
          override fun buildComponent(): JComponent {
            return BorderLayoutPanel().apply {
              background = WelcomeScreenUIManager.getMainAssociatedComponentBackground()
              // getCustomView is called when buildComponent runs, not when the tab list is
              // created.
              addToCenter(c.getCustomView(GatewayCustomViewConnectorContextKind.SIDEBAR))
            }
          }
        }
      }
  }

  /**
   * The factor is target width divided by current width; for example, a 32-pixel icon at 100% UI
   * scale gets 16/32 = 0.5.
   */
  private fun getIcon(i: Icon): Icon {
    // Scale the icon to a width of 16 scaled pixels
    return IconUtil.scale(i, null, JBUIScale.scale(16f) / i.iconWidth)
  }
}
