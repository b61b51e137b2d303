/*
 * Opens the plugin manager settings dialog on its installed-plugins tab, using the event's project
 * or, when there is none, the default project.
 */
package com.jetbrains.gateway.welcomeScreen

import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.gateway.GatewayBundle

class GatewayPluginsAction : DumbAwareAction(GatewayBundle.message("action.GatewayPluginsAction.text")) {
  override fun actionPerformed(e: AnActionEvent) {
    // Passed to openInstalledTab as the tab's initial filter.
    val tag = "/downloaded"
    val project = e.project ?: ProjectManager.getInstance().defaultProject
    val util = ShowSettingsUtil.getInstance()
    @Suppress("DEPRECATION")
    util.editConfigurable(
      project,
      PluginManagerConfigurable(project).also {
        it.openInstalledTab(tag)
      }
    )
  }
}
