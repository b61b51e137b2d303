/*
 * Opens the SSH configuration settings page for editing, using the application's default project
 * rather than any open project.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.ssh.ui.unified.SshConfigConfigurable

internal object ChooseHostPanelOpenSshSettings : Runnable {
  override fun run() {
    val project = ProjectManager.getInstance().defaultProject
    ShowSettingsUtil.getInstance().editConfigurable(project, SshConfigConfigurable.Main(project))
  }
}
