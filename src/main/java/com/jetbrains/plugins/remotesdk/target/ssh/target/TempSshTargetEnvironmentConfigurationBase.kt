/*
 * Base for editing an SSH target on a snapshot: construction copies the project root from a stored
 * configuration and resolves its SSH config into editable SshUiData, and tempSshData stays null
 * when no config is found.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.openapi.project.Project
import com.intellij.ssh.ui.unified.SshUiData

abstract class TempSshTargetEnvironmentConfigurationBase(
  typeId: String,
  config: SshTargetEnvironmentConfigurationBase,
  project: Project?
) : TargetEnvironmentConfiguration(typeId) {
  var tempSshData: SshUiData?

  @Volatile
  override var projectRootOnTarget: String = ""

  init {
    projectRootOnTarget = config.projectRootOnTarget

    val sshConfig = config.findSshConfig(project)
    tempSshData = sshConfig?.let { SshUiData(it) }
  }
}
