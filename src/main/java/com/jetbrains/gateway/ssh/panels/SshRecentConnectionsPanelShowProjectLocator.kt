/*
 * Suspend function object that replaces the recent-connections panel's content with a view for
 * locating a remote project. It updates the progress indicator's text and prepares a
 * LocateRemoteProjectPanel from the shared context. It then picks the registered SshConnector
 * extension and wraps the locator panel and the connector's deploy view in a
 * MultistagePanelContainer, which it hands to the owner's panel.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.ssh.SshConnector
import com.jetbrains.gateway.ssh.SshDeployView
import com.jetbrains.gateway.ssh.SshMultistagePanelContext
import com.jetbrains.gateway.welcomeScreen.MultistagePanelContainer
import kotlinx.coroutines.CoroutineScope

class SshRecentConnectionsPanelShowProjectLocator(val owner: SshRecentConnectionsPanelOpenProjectAction, private val indicator: ProgressIndicator, private val context: SshMultistagePanelContext) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    indicator.text = GatewayBundle.message("ssh.open.project.prepare.initProjectComponents")
    val sshPanel = LocateRemoteProjectPanel()
    sshPanel.onEnter(context, true)

    val connector = GatewayConnector.EP.extensions().filter { it is SshConnector }.findFirst().get() as? SshConnector
    if (connector == null ) {
      SshRecentConnectionsPanel.logger.debug { "Unable to find existing connector extension for connecting to a project." }
      return
    }

    // The view is created under the panel's lifetime, and the cast requires the connector to
    // return an SshDeployView.
    val connectorView = connector.createView(owner.panel.lifetime) as SshDeployView
    val delegate = MultistagePanelContainer(listOf(sshPanel), context, connectorView)
    // Content is swapped only once a connector is found; if none is found, the panel keeps its
    // current content and only a debug message is logged.
    owner.panel.setContentCallback(delegate)
  }

}
