package com.jetbrains.plugins.remotesdk.target.vagrant

import com.intellij.openapi.project.Project
import com.jetbrains.plugins.remotesdk.target.ssh.target.TempSshTargetEnvironmentConfigurationBase

/**
 * The unsaved copy of a Vagrant target that its settings form hands out for browsing, with the
 * machine's SSH data as Vagrant gave it.
 */
class TempVagrantTargetEnvironmentConfiguration(config: VagrantEnvironmentConfiguration, project: Project?)
  : TempSshTargetEnvironmentConfigurationBase(VagrantTargetType.TYPE_ID, config, project)
