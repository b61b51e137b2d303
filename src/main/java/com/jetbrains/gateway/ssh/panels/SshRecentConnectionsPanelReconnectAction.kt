/*
 * Re-checks one recent host. It starts the server connection check with the SSH authentication
 * callback, then a status check for each of that host's projects.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.project.DumbAwareAction

import javax.swing.Icon

internal class SshRecentConnectionsPanelReconnectAction(
    private val owner: SshRecentConnectionsPanel,
    private val model: RecentConnectionModel,
    private val isServerReachable: AtomicBooleanProperty,
    private val projectStatusList: List<SshRecentConnectionsPanel.ProjectStatus>,
    text: String,
    description: String,
    icon: Icon
  ) : DumbAwareAction(text, description, icon) {

    override fun actionPerformed(e: AnActionEvent) {
      val authenticateServer = SshAuthenticationUi::checkConnectionAndAuthenticate
      owner.checkConnectionToServer(model, isServerReachable, authenticateServer)

      // projectStatusList is indexed like model.projects, so it needs at least as many entries;
      // every check shares the same isServerReachable property.
      model.projects.forEachIndexed { i, projectModel ->
        owner.checkProjectStatus(projectModel, isServerReachable, projectStatusList[i])
      }
    }
  }
