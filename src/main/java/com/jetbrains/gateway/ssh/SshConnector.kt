/*
 * Describes the SSH connector to Gateway with a fixed id, icon and localized texts, and builds the
 * deploy wizard view, the recent-connections panel and a help action on demand.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.help.HelpManager
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.api.GatewayConnectorDocumentation
import com.jetbrains.gateway.api.GatewayConnectorView
import com.jetbrains.gateway.api.GatewayRecentConnections
import com.jetbrains.gateway.ssh.panels.SshRecentConnections
import com.jetbrains.rd.util.lifetime.Lifetime
import icons.GatewayCoreIcons
import java.awt.Component
import javax.swing.Icon
import javax.swing.JComponent

internal class SshConnector : GatewayConnector {

  override fun getConnectorId(): String = "ssh.connector"

  override fun getIcon(): Icon = GatewayCoreIcons.Ssh_64

  override fun getTitle(): String = GatewayBundle.message("ssh.connector.title")

  override fun getDescription(): String = GatewayBundle.message("ssh.connector.description")

  override fun getActionText(): String = GatewayBundle.message("ssh.connector.action.name")

  override fun getTitleAdornment(): JComponent? = null

  /**
   * The lifetime argument is ignored, and each call builds a new wizard view with its own panel
   * state.
   */
  override fun createView(lifetime: Lifetime): GatewayConnectorView = SshDeployView()

  /**
   * The callback is handed on so that the recent-connections panel can replace the displayed
   * content itself.
   */
  override fun getRecentConnections(setContentCallback: (Component) -> Unit): GatewayRecentConnections {
    return SshRecentConnections(setContentCallback)
  }

  /**
   * The action opens a fixed topic through the platform HelpManager.
   */
  override fun getDocumentationAction(): GatewayConnectorDocumentation =
    GatewayConnectorDocumentation(useDefaultCallback = true) {
      HelpManager.getInstance().invokeHelp("remote.development.launch.gateway")
    }

}
