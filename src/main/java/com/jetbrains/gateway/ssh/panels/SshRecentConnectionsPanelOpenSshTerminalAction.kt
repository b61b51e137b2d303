/*
 * Action that opens an SSH terminal dialog for a recent connection. It is shown and enabled only
 * while the terminal facade reports terminal support.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.gateway.ssh.TerminalFacade
import javax.swing.Icon

class SshRecentConnectionsPanelOpenSshTerminalAction(private val connectionModel: RecentConnectionModel, text: String, description: String, icon: Icon?)
    : DumbAwareAction(text, description, icon) {
    override fun update(e: AnActionEvent) {
        e.presentation.setEnabledAndVisible(TerminalFacade.getInstance().isTerminalSupported())
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Takes the last project's SSH config and passes its name as the dialog title; with no
        // projects nothing happens.
        val sshConfig = connectionModel.projects.lastOrNull()?.sshConfig ?: return
        TerminalFacade.getInstance().showDialog(sshConfig, sshConfig.name)
    }
}
