/*
 * Removes a recent project from the SSH recent-connections manager and then refreshes the panel;
 * the action stays disabled while that project is running.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.gateway.ssh.SshRecentConnectionsManager

import java.util.function.Supplier

class SshRecentConnectionsPanelRemoveFromRecentAction(
    private val showAction: SshRecentConnectionsPanelShowProjectOptionsAction,
    dynamicText: Supplier<String>) : DumbAwareAction(dynamicText) {

    override fun update(e: AnActionEvent) {
      e.presentation.isEnabled = !showAction.projectIsRunning.get()
    }

    override fun actionPerformed(e: AnActionEvent) {
      SshRecentConnectionsManager.getInstance().remove(showAction.recentProject)
      // The refresh comes after the removal, so it runs on the already changed manager state.
      showAction.panel.update()
    }
  }
