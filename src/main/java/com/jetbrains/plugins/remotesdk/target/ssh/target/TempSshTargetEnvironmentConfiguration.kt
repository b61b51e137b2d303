package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.openapi.project.Project

/**
 * The unsaved copy of an SSH target that its settings form hands out for browsing.
 */
class TempSshTargetEnvironmentConfiguration(config: SshTargetEnvironmentConfiguration, project: Project?)
  : TempSshTargetEnvironmentConfigurationBase(SshTargetType.TYPE_ID, config, project)
