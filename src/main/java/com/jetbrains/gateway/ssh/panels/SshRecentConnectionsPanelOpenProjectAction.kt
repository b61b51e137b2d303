/*
 * Opens a project from a recent SSH connection: inside a modal progress tied to the panel's
 * lifetime, it reads the SSH config of the model's first project and builds a multistage panel
 * context from it. Next it calls GoWorkerDeployer.deployWithUserVisibleError through the logging
 * command executor and, on a non-null result, replaces the context's deploy data with upgraded
 * settings. Finally it passes the context and indicator to the project-locator step on the UI
 * thread.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.rd.util.launchUnderModalProgress
import com.intellij.openapi.rd.util.withUiContext
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.GoWorkerDeployer
import com.jetbrains.gateway.ssh.HostDeployInputs
import com.jetbrains.gateway.ssh.SshMultistagePanelContext
import javax.swing.Icon

class SshRecentConnectionsPanelOpenProjectAction internal constructor(
  internal val panel: SshRecentConnectionsPanel,
  internal val model: RecentConnectionModel,
  text: String,
  description: String,
  icon: Icon
) : DumbAwareAction(text, description, icon) {

  override fun actionPerformed(e: AnActionEvent) {
    panel.lifetime.launchUnderModalProgress(GatewayBundle.message("ssh.open.project.prepare")) {
      indicator.text = GatewayBundle.message("ssh.open.project.prepare.collectSshConfigInfo")
      // Only the first project's config is used; an empty project list or a null config ends the
      // action after a debug log.
      val config = model.projects.firstOrNull()?.sshConfig
      if (config == null) {
        SshRecentConnectionsPanel.logger.debug { "Unable to find SSH configuration to open a project on the instance '${model.host}'." }
        return@launchUnderModalProgress
      }

      val context = SshMultistagePanelContext().apply {
        sshConfig = config
      }
      // Deploy data is set before deploying, so the context still holds the initial settings when
      // the deploy returns null.
      val initialDeploySettings = HostDeployInputs.WithHostInfo(config).also {
        context.deployData = it
      }

      val loggingCommandExecutor = initialDeploySettings.loggingCommandExecutor
      val upgradedServiceInformation = GoWorkerDeployer.deployWithUserVisibleError(indicator, loggingCommandExecutor)

      if (upgradedServiceInformation != null) {
        val upgradedDeploySettings = initialDeploySettings.upgrade(upgradedServiceInformation)
        context.deployData = upgradedDeploySettings
      }
      // This runs after deployData is final, so the locator sees either the upgraded or the
      // initial settings.
      withUiContext(action = SshRecentConnectionsPanelShowProjectLocator(
        this@SshRecentConnectionsPanelOpenProjectAction, indicator, context))
    }
  }
}
