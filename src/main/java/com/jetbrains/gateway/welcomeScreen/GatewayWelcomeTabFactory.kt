/*
 * Adds one Gateway tab to the tabbed welcome screen, with one child tab for each connector that
 * offers recent connections. Whenever child tabs are requested, GatewayTab asks every
 * GatewayConnector for its recents, wraps each in a GatewayRecentsTab and re-indexes them by
 * connection id. A message-bus listener uses that index so other code can select a recents tab by
 * id. Several paths cast the welcome screen, so it must be a TabbedWelcomeScreen.
 */
package com.jetbrains.gateway.welcomeScreen

import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.wm.WelcomeScreen
import com.intellij.openapi.wm.WelcomeScreenTab
import com.intellij.openapi.wm.WelcomeTabFactory
import com.intellij.openapi.wm.impl.welcomeScreen.TabbedWelcomeScreen
import com.intellij.openapi.wm.impl.welcomeScreen.TabbedWelcomeScreen.DefaultWelcomeScreenTab
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenComponentFactory
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager
import com.intellij.ui.components.JBLabel
import com.intellij.util.PlatformUtils
import com.intellij.util.SmartList
import com.intellij.util.ui.JBUI
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.api.GatewayRecentConnections
import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel

class GatewayWelcomeTabFactory : WelcomeTabFactory {
  /**
   * Always yields exactly one tab.
   */
  override fun createWelcomeTabs(ws: WelcomeScreen, parentDisposable: Disposable): SmartList<GatewayTab> =
    SmartList(GatewayTab(ws, parentDisposable))

  class GatewayTab(private val welcomeScreen: WelcomeScreen, private val disposable: Disposable) :
    DefaultWelcomeScreenTab(
      if (PlatformUtils.isGateway()) GatewayBundle.message("welcome.tab.all.providers")
      else GatewayBundle.message("welcome.tab.title")) {

    // Id-to-tab index read by the selection listener. It is refilled on each getChildTabs call, so
    // ids only resolve once child tabs have been built.
    private val recentConnectionsTabs: MutableMap<String, WelcomeScreenTab> = LinkedHashMap()

    private val recents = LinkedHashMap<String, GatewayRecentConnections>()

    init {
      // The Beta icon beside the title appears only outside Gateway itself.
      if (!PlatformUtils.isGateway()) {
        myKeyComponent.add(JBLabel(AllIcons.General.Beta))
      }
      subscribeOnSelectionTopic(welcomeScreen as TabbedWelcomeScreen)
    }

    private fun subscribeOnSelectionTopic(welcomeScreen: TabbedWelcomeScreen) {
      // The connection is tied to disposable, so the listener stops when that is disposed.
      ApplicationManager.getApplication().messageBus.connect(disposable).subscribe(WELCOME_SCREEN_SELECT_TAB_TOPIC,
                                                                                  object : WelcomeScreenTabSelectionListener {
                                                                                    override fun selectRecentConnectionsTab(recentConnectionId: String) {
                                                                                      // An id with no matching tab is ignored; otherwise
                                                                                      // the tab list is shown first, so the selected tab
                                                                                      // is visible.
                                                                                      recentConnectionsTabs[recentConnectionId]?.let {
                                                                                        welcomeScreen.setTabListVisible(true)
                                                                                        welcomeScreen.selectTab(it)
                                                                                      }
                                                                                    }
                                                                                  })
    }

    private fun updateRecentConnectionsTreeIndices(tabs: List<GatewayRecentsTab>) {
      // Clearing first drops ids of connectors that no longer report recents. Connections with a
      // null id are skipped, and if two share an id the later one in the list wins.
      recentConnectionsTabs.clear()
      recentConnectionsTabs.putAll(tabs.mapNotNull { tab -> tab.recentConnections.id?.let { recentId -> recentId to tab } })
    }

    override fun buildComponent(): JComponent {
      // The callback lets the panel show or hide the welcome screen's tab list.
      val mainPanel = GatewayPanel(welcomeScreen.createLifetime()) {
        (welcomeScreen as TabbedWelcomeScreen).setTabListVisible(it)
      }
      return JBUI.Panels.simplePanel(mainPanel).addToBottom(
        JPanel(BorderLayout()).apply {
          // Footer row with the errors link in the centre and the event link on the right, placed
          // at the east edge of the outer bottom panel.
          add(JPanel(BorderLayout()).apply {
            val errorLink = WelcomeScreenComponentFactory.createErrorsLink(welcomeScreen)
            errorLink.border = BorderFactory.createEmptyBorder(4, 10, 4, 10)
            add(errorLink, BorderLayout.CENTER)
            val configLink = WelcomeScreenComponentFactory.createEventLink("", welcomeScreen)
            border = BorderFactory.createEmptyBorder(4, 10, 4, 10)
            add(configLink, BorderLayout.EAST)
            border = BorderFactory.createEmptyBorder()
            background = WelcomeScreenUIManager.getMainAssociatedComponentBackground()
          }, BorderLayout.EAST)
          border = BorderFactory.createEmptyBorder()
          background = WelcomeScreenUIManager.getMainAssociatedComponentBackground()
        }
      ).withBackground(WelcomeScreenUIManager.getMainAssociatedComponentBackground())
    }

    override fun getChildTabs(): List<WelcomeScreenTab> {
      // Connectors returning null are left out. The callback switches to this Gateway tab and puts
      // the given component in its main area. The welcome screen is passed as each child's parent
      // disposable, so every recents view's lifetime ends with it.
      val recentsList = GatewayConnector.getConnectors()
        .mapNotNull { connector ->
          val recents = connector.getRecentConnections { (welcomeScreen as TabbedWelcomeScreen).navigateToTabAndSetMainComponent(this, it) }
          recents?.id?.let { id -> this.recents[id] = recents }
          recents
        }.map { connection -> GatewayRecentsTab(welcomeScreen, connection) }.toList()
      updateRecentConnectionsTreeIndices(recentsList)
      return recentsList
    }

    override fun getChildTabsName(): String = GatewayBundle.message("welcomescreen.connections")
  }

  class GatewayRecentsTab(
    private val parentDisposable: Disposable,
    val recentConnections: GatewayRecentConnections
  ) :
    DefaultWelcomeScreenTab(recentConnections.recentsTitle, recentConnections.recentsIcon) {

    /**
     * Each build creates a fresh view, bound to a lifetime of the parent disposable.
     */
    override fun buildComponent(): JComponent = recentConnections.createRecentsView(parentDisposable.createLifetime())
    override fun updateComponent() {
      // Refreshing is delegated to the connector's recents.
      recentConnections.updateRecentView()
    }
  }
}
