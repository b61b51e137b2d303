/*
 * Action that asks a recent connection's host for its installed IDEs and their projects, then
 * opens a dialog to manage them. The host query runs under a modal progress and blocks until it
 * ends. Its result, the panel's lifetime and owner::update go to the dialog.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.rd.util.launchUnderModalProgress
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.dialogs.ManageBackendsDialog
import com.jetbrains.gateway.ssh.dialogs.ManagerData
import com.jetbrains.rd.framework.util.launch
import javax.swing.Icon

class SshRecentConnectionsPanelManageBackendsAction(
    private val owner: SshRecentConnectionsPanel,
    private val connectionModel: RecentConnectionModel,
    text: String,
    description: String,
    icon: Icon?,
) : DumbAwareAction(text, description, icon) {

    override fun actionPerformed(e: AnActionEvent) {
        SshRecentConnectionsPanel.logger.info("Manage IDEs, sshConfig=${connectionModel.username}@${connectionModel.host}")

        // Uses the first project's SSH config; with no projects the action does nothing.
        val sshConfig = connectionModel.projects.firstOrNull()?.sshConfig ?: return
        SshRecentConnectionsPanel.logger.info("Found config sshConfigID=${sshConfig.id}")

        // Stays null unless the query below runs to the end and assigns it.
        var managerData: ManagerData? = null
        // Query the host under modal progress and wait until the data is collected
        owner.lifetime.launchUnderModalProgress(GatewayBundle.message("ssh.getting.ides")) {
            progressLifetime.launch {
                val credentials = sshConfig.copyToCredentials()
                val hostAccessor = HighLevelHostAccessor.create(credentials)
                val idesWithProjects = hostAccessor.getInstalledIDEsWithProjects()
                managerData = ManagerData(sshConfig, hostAccessor, idesWithProjects)
            }.join()
        }

        // Null here means the query ended without assigning the data, so no dialog opens.
        if (managerData == null) {
            SshRecentConnectionsPanel.logger.warn("Failed to get backend manager data")
            return
        }

        // showAndGet blocks until the dialog closes.
        ManageBackendsDialog(owner.lifetime, managerData!!, owner::update).showAndGet()
    }
}
