/*
 * Shows a two-step SSH wizard (choose a host, then locate the remote project) in a
 * MultistagePanelContainer and acts as its delegate. When the wizard finishes, the view records
 * the chosen auth type and starts a connection. Once the connection call completes, the UI is
 * reset and the welcome screen switches to the SSH recent-connections tab. Going back only resets
 * the UI.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.gateway.api.GatewayConnectorView
import com.jetbrains.gateway.api.GatewayUI
import com.jetbrains.gateway.ssh.panels.ChooseHostPanel
import com.jetbrains.gateway.ssh.panels.LocateRemoteProjectPanel
import com.jetbrains.gateway.statistics.GatewayUsagesCollector
import com.jetbrains.gateway.welcomeScreen.MultistagePanelContainer
import com.jetbrains.gateway.welcomeScreen.MultistagePanelDelegate
import com.jetbrains.gateway.welcomeScreen.WELCOME_SCREEN_SELECT_TAB_TOPIC

internal class SshDeployView : GatewayConnectorView, MultistagePanelDelegate<SshMultistagePanelContext> {

  companion object {
    val LOG = logger<SshDeployView>()
  }

  /**
   * The order of the list sets the order of the wizard steps.
   */
  override val component = MultistagePanelContainer(listOf(ChooseHostPanel(), LocateRemoteProjectPanel()), SshMultistagePanelContext(), this)

  override fun onMultistagePanelDone(context: SshMultistagePanelContext) {
    LOG.info("Wizard is done. Starting SSH deployment flow")
    // The auth type is recorded in usage statistics only when an SSH config is present.
    context.sshConfig?.let {
      GatewayUsagesCollector.onSshAuthTypeSelected(it.authType)
    }
    GatewayUI.getInstance().connect(context.toParameters()) {
      GatewayUI.getInstance().reset()
      ApplicationManager.getApplication().messageBus.syncPublisher(WELCOME_SCREEN_SELECT_TAB_TOPIC)
        .selectRecentConnectionsTab("Gateway.SSH.Recent.Connections")
    }
  }

  override fun onMultistagePanelBack(context: SshMultistagePanelContext) {
    GatewayUI.getInstance().reset()
  }
}
