/*
 * Builds the welcome-screen panel that lists remote-development connectors, and swaps its single
 * center child between that list and a connector's own view. Connectors fall into three groups:
 * plain ones shown two per grid row, plugin-install ones inside a collapsible group, and
 * custom-view ones embedded directly when not running in Gateway. Connector views take lifetimes
 * from one shared sequence, and reset ends the current lifetime and restores the list. Content
 * swaps must run on the event dispatch thread.
 */
package com.jetbrains.gateway.welcomeScreen

import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.PlatformUtils
import com.intellij.util.application
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.api.GatewayConnectorAction
import com.jetbrains.gateway.api.GatewayCustomViewConnector
import com.jetbrains.gateway.api.GatewayCustomViewConnectorContextKind
import com.jetbrains.gateway.api.GatewayUI
import com.jetbrains.gateway.impl.GatewayUIService
import com.jetbrains.gateway.thirdParty.InstallPluginConnectorBase
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import javax.swing.BorderFactory
import javax.swing.JComponent

class GatewayPanel(parentLifetime: Lifetime, val tabsVisibilityCallback: (Boolean) -> Unit) : BorderLayoutPanel() {
  /**
   * Calling next() terminates the lifetime issued before it, so opening a connector ends the view
   * it replaces.
   */
  private val lifetimes: SequentialLifetimes = SequentialLifetimes(parentLifetime)
  /**
   * Held so reset can go back to the list; null until init builds it.
   */
  private var mainPanel: DialogPanel? = null

  init {
    GatewayUIService.getServiceInstance().setupGatewayPanel(parentLifetime, this)
    background = WelcomeScreenUIManager.getMainAssociatedComponentBackground()
    mainPanel = createMainPanel()
    setContent(mainPanel!!)
    GatewayConnector.getConnectors().forEach(GatewayConnector::initProcedure)
    // Rebuilds the list when connector extensions change; the listener is removed when
    // parentLifetime ends.
    GatewayConnector.EP.addChangeListener({
                                            mainPanel = createMainPanel()
                                            setContent(mainPanel!!)
                                          }, parentLifetime.createNestedDisposable())

    // A recorded last connector id selects its recent-connections tab over the message bus, then
    // GatewayUI.reset is called.
    GatewayUI.getInstance().getLastConnectorId()?.let {
      application.messageBus.syncPublisher(WELCOME_SCREEN_SELECT_TAB_TOPIC)
        .selectRecentConnectionsTab(it)
      GatewayUI.getInstance().reset()
    }
  }

  override fun updateUI() {
    super.updateUI()
    // Swing calls updateUI from the superclass constructor before mainPanel is set, so the null
    // check skips that early rebuild.
    if (mainPanel != null) {
      mainPanel = createMainPanel()
      setContent(mainPanel!!)
    }
  }

  private fun createMainPanel(): DialogPanel {
    val connectors = GatewayConnector.getConnectors().filter { it !is GatewayCustomViewConnector }
    // Pairs connectors per row, e.g. five become [[a,b],[c,d],[e]].
    val topConnectors = connectors.filter { it !is InstallPluginConnectorBase }.windowed(size = 2, step = 2, partialWindows = true)
    val bottomConnectors = connectors.filterIsInstance<InstallPluginConnectorBase>().windowed(size = 2, step = 2, partialWindows = true)
    return panel {
      row {
        label(GatewayBundle.message("welcome.tab.run.ide.remotely")).applyToComponent { font = JBFont.h3().asBold() }
      }.bottomGap(BottomGap.SMALL)

      for (connectorGroup in topConnectors) {
        row {
          for (connector in connectorGroup) {
            installedConnector(connector) {
              val connectorLifetime = lifetimes.next().lifetime
              val view = connector.createView(connectorLifetime)

              // An action view runs at once and the list stays; any other view replaces the
              // content and hides tabs until reset.
              if (view is GatewayConnectorAction) {
                view.invoke()
              }
              else {
                setContent(view.component)
                tabsVisibilityCallback(false)
              }
            }
          }
        }.bottomGap(BottomGap.MEDIUM).layout(RowLayout.PARENT_GRID)
      }

      if (bottomConnectors.isNotEmpty()) {
        lightweightCollapsibleGroup(GatewayBundle.message("install.plugin.big.title")) { isOpen ->
          for (connectorGroup in bottomConnectors) {
            row {
              layout(RowLayout.PARENT_GRID)
              // Rows follow the group's open state and are hidden when collapsed.
              isOpen.afterChange {
                visible(it)
              }

              for (connector in connectorGroup) {
                pluginConnector(connector, lifetimes.next())
              }
            }
          }
        }
      }

      if (!PlatformUtils.isGateway()) {
        val customConnectors = GatewayConnector.getConnectors().filterIsInstance<GatewayCustomViewConnector>()
        for (conn in customConnectors) {
          row {
            val panel = conn.getCustomView(GatewayCustomViewConnectorContextKind.WELCOME_SCREEN)
            cell(panel)
          }
        }
      }
    }.apply {
      background = WelcomeScreenUIManager.getMainAssociatedComponentBackground()
      // Insets are 20 top, 24 on each side and 5 at the bottom.
      border = BorderFactory.createEmptyBorder(20, 24, 5, 24)
    }
  }

  fun reset() {
    application.assertIsDispatchThread()
    // Ending the current lifetime closes the open connector view before the list is shown again.
    lifetimes.terminateCurrent()
    setContent(mainPanel!!)
    tabsVisibilityCallback(true)
  }

  internal fun setContent(content: JComponent) {
    application.assertIsDispatchThread()
    // Only one child sits in the center, so the old content is removed first.
    removeAll()
    addToCenter(content)
    revalidate()
    repaint()
  }
}
