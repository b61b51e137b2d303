/*
 * Holds a deployment target's settings and finds its SSH connection in one of two ways: through a
 * referenced web server config, or through an SSH config name when no server id is set.
 * findRemoteCredentials and asSshConfiguration both resolve through findSshConfig. getState and
 * loadState persist only the web server id and the project root, so the SSH name and the path
 * mappings are kept in memory only. The fields are volatile so that a value written on one thread
 * is seen by readers on other threads.
 */
package com.jetbrains.plugins.remotesdk.target.webDeployment

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfiguration
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfigurationBase
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager
import com.jetbrains.plugins.webDeployment.config.WebServerConfig

open class WebDeploymentTargetEnvironmentConfiguration :
  SshTargetEnvironmentConfigurationBase(WebDeploymentTargetType.TYPE_ID),
  PersistentStateComponent<WebDeploymentTargetEnvironmentConfiguration.MyState> {
  @Volatile
  private var serverName = ""
  @Volatile
  var deploymentPathMappings = listOf<DeploymentPathMapping>()
  @Volatile
  private var webServerConfigId = ""

  @Volatile
  override var projectRootOnTarget = ""

  /**
   * Always reports false and ignores assignments, so asSshConfiguration also passes false.
   */
  override var useRsync: Boolean
    get() = false
    set(value) {}

  fun setWebDeploymentConfig(webDeploymentConfig: WebServerConfig) {
    // A server config with no id clears the reference, which makes findSshConfig fall back to
    // serverName.
    webServerConfigId = webDeploymentConfig.id ?: ""
  }

  fun findWebServerConfig(project: Project?): WebServerConfig? {
    // Returns null when no server with this id is found.
    return GroupedServersConfigManager.getInstance(project).findServer(webServerConfigId)
  }

  // Without a web server config id, the SSH config is looked up by its name
  override fun findSshConfig(project: Project?): SshConfig? {
    return if (webServerConfigId.isNullOrEmpty()) SshConfigManager.getInstance(project).findConfigByName(serverName)
    else {
      // If the referenced web server is missing, the result is null and serverName is not
      // consulted.
      findWebServerConfig(project)?.findSshConfig(project)
    }
  }

  override fun findRemoteCredentials(project: Project?): RemoteCredentials? {
    return findSshConfig(project)?.copyToCredentials()
  }

  override fun asSshConfiguration(project: Project?): SshTargetEnvironmentConfiguration {
    // Builds a plain SSH target with useRsync set to false and the SSH config resolved at the time
    // of the call.
    return SshTargetEnvironmentConfiguration().also {
      it.useRsync = useRsync
      it.setSshConfig(findSshConfig(project))
    }
  }

  class MyState : BaseState() {
    var webServerConfigId by string()
    var projectRootOnTarget by string()
  }

  override fun getState() = MyState().also {
    it.webServerConfigId = webServerConfigId
    it.projectRootOnTarget = projectRootOnTarget
  }

  override fun loadState(state: MyState) {
    // Missing values load as empty strings. With no id loaded, findSshConfig falls back to
    // serverName, which loadState leaves unchanged.
    webServerConfigId = state.webServerConfigId ?: ""
    projectRootOnTarget = state.projectRootOnTarget ?: ""
  }

  override fun copyToTempConfig(project: Project?) =
    TempWebDeploymentTargetEnvironmentConfiguration(this, project)

  override fun setSshConfig(sshConfig: SshConfig?) {
    // Stores only the name. If webServerConfigId is non-empty, for example after loadState
    // restores an id, findSshConfig still goes through the web server and ignores this name.
    serverName = sshConfig?.name ?: ""
  }
}
