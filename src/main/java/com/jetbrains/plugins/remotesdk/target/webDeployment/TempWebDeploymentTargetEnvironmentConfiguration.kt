package com.jetbrains.plugins.remotesdk.target.webDeployment

import com.intellij.openapi.project.Project
import com.jetbrains.plugins.remotesdk.target.ssh.target.TempSshTargetEnvironmentConfigurationBase

/**
 * The unsaved copy of a web deployment target that its settings form hands out for browsing.
 */
class TempWebDeploymentTargetEnvironmentConfiguration(config: WebDeploymentTargetEnvironmentConfiguration, project: Project?)
  : TempSshTargetEnvironmentConfigurationBase(WebDeploymentTargetType.TYPE_ID, config, project)
