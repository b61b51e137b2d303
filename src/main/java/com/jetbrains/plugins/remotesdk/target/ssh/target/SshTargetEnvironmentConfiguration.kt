/*
 * Persists an SSH target as just the name of a unified SSH config plus the project root and rsync
 * flag, and looks up the actual config by that name each time it is needed. getState copies the
 * three fields into a fresh MyState and loadState copies them back. findSshConfig resolves the
 * name through SshConfigManager for the given project, and findRemoteCredentials converts that
 * result, so both yield null when no config has that name.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager

class SshTargetEnvironmentConfiguration : SshTargetEnvironmentConfigurationBase(SshTargetType.TYPE_ID),
                                          PersistentStateComponent<SshTargetEnvironmentConfiguration.MyState>
{
  @Volatile override var projectRootOnTarget: String = ""
    set

  @Volatile private var serverName: String = ""

  @Volatile override var useRsync: Boolean = false
    set

  override fun setSshConfig(sshConfig: SshConfig?) {
    // A null config is stored as an empty name rather than null, because the field is non-null.
    serverName = sshConfig?.name ?: ""
  }

  class MyState : BaseState() {
    var serverName by string()
    var projectRootOnTarget by string()
    var useRsync by property(false)
  }

  override fun getState(): MyState {
    return MyState().also {
      it.serverName = this@SshTargetEnvironmentConfiguration.serverName
      it.projectRootOnTarget = this@SshTargetEnvironmentConfiguration.projectRootOnTarget
      it.useRsync = this@SshTargetEnvironmentConfiguration.useRsync
    }
  }

  override fun loadState(state: MyState): Unit {
    // BaseState string properties can come back null, so each one falls back to empty to keep
    // these fields non-null.
    this.serverName = state.serverName ?: ""
    this.projectRootOnTarget = state.projectRootOnTarget ?: ""
    this.useRsync = state.useRsync
  }

  override fun copyToTempConfig(project: Project?): TempSshTargetEnvironmentConfiguration {
    return TempSshTargetEnvironmentConfiguration(this, project)
  }

  override fun findSshConfig(project: Project?): SshConfig? {
    return SshConfigManager.getInstance(project).findConfigByName(serverName)
  }

  override fun findRemoteCredentials(project: Project?): RemoteCredentials? {
    return findSshConfig(project)?.copyToCredentials()
  }

  override fun asSshConfiguration(project: Project?): SshTargetEnvironmentConfiguration {
    return this
  }
}
