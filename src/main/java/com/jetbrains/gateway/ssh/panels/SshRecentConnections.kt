/*
 * Supplies the SSH recent-connections view: an icon, a title and a scrollable panel built on
 * demand. createRecentsView builds the panel and places it in one shared scroll pane, and the
 * panel is given that pane's setter so it can replace the visible content later. updateRecentView
 * refreshes the panel only after the view exists.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayRecentConnections
import com.jetbrains.gateway.ssh.SshRecentConnectionsManager
import com.jetbrains.rd.util.lifetime.Lifetime
import icons.GatewayCoreIcons
import java.awt.Component
import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.ScrollPaneConstants

class SshRecentConnections(private val setContentCallback: (Component) -> Unit) : GatewayRecentConnections {
  companion object {
    const val ID = "Gateway.SSH.Recent.Connections"

    private val logger = Logger.getInstance(SshRecentConnections::class.java)
  }

  override val id = ID

  /**
   * This scroll pane is reused on every call, and horizontal scrolling is off, so content must fit
   * its width.
   */
  private val scrollPane: JBScrollPane = JBScrollPane().apply {
    verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
    horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
    border = BorderFactory.createEmptyBorder()
  }

  /**
   * This stays null until createRecentsView runs, so earlier updates do nothing.
   */
  private var recentPanel: SshRecentConnectionsPanel? = null

  override val recentsIcon: Icon = GatewayCoreIcons.Ssh_16

  override val recentsTitle: String get() = GatewayBundle.message("ssh.connector.recents.name")

  override fun updateRecentView() {
    recentPanel?.update()
  }

  override fun createRecentsView(lifetime: Lifetime): JComponent {
    // Each call replaces the previous panel with a new one tied to the given lifetime.
    recentPanel = SshRecentConnectionsPanel(lifetime, scrollPane::setViewportView, setContentCallback)

    scrollPane.setViewportView(recentPanel?.panel)

    return scrollPane
  }

  override fun shouldRemember(): Boolean {
    // Recents are remembered only when the manager holds at least one stored connection.
    return !SshRecentConnectionsManager.getInstance().getRecentConnections().isEmpty()
  }
}
