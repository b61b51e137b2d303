package com.jetbrains.plugins.remotesdk.target.vagrant

import com.intellij.execution.Platform
import com.intellij.execution.target.TargetPlatform
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfiguration
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfigurationBase

/**
 * A Vagrant machine as a run target: the folder of its Vagrantfile and, for a multi-machine
 * Vagrantfile, the machine's name. The SSH connection is asked of Vagrant each time it is needed.
 */
class VagrantEnvironmentConfiguration : SshTargetEnvironmentConfigurationBase(VagrantTargetType.TYPE_ID),
                                        PersistentStateComponent<VagrantEnvironmentConfiguration.MyState> {
  /**
   * These fields are volatile so a value set on one thread is seen by the others.
   */
  @Volatile
  var vagrantFolder: String? = null

  @Volatile
  var machineName: String? = null

  /** Vagrant machines reached over SSH are taken to be Unix machines. */
  val guestMachinePlatform: TargetPlatform = TargetPlatform(Platform.UNIX)

  @Volatile
  override var projectRootOnTarget: String = ""

  @Volatile
  override var useRsync: Boolean = false

  /** The SSH configuration comes from Vagrant, so one set here is not kept. */
  override fun setSshConfig(sshConfig: SshConfig?) {}

  /** Null when no folder is set or Vagrant cannot give the machine's SSH settings. */
  override fun findSshConfig(project: Project?): SshConfig? {
    // Without a folder, Vagrant is not asked at all.
    if (vagrantFolder.isNullOrEmpty()) return null
    return try {
      toSshConfig()
    }
    catch (e: Exception) {
      null
    }
  }

  override fun findRemoteCredentials(project: Project?): RemoteCredentials? {
    // Unlike findSshConfig, a failure here is not caught and reaches the caller.
    if (vagrantFolder.isNullOrEmpty()) return null
    return toRemoteCredentials()
  }

  override fun copyToTempConfig(project: Project?): TempVagrantTargetEnvironmentConfiguration =
    TempVagrantTargetEnvironmentConfiguration(this, project)

  /** A plain SSH target over the machine's current SSH settings, which are saved so the SSH target can find them by name. */
  override fun asSshConfiguration(project: Project?): SshTargetEnvironmentConfiguration {
    val sshConfig = findSshConfig(project)
    val manager = SshConfigManager.getInstance(project)
    // Saved only when no configuration has that name, so repeated calls add none twice; one that
    // already has the name is kept as it is.
    if (sshConfig != null && manager.findConfigByName(sshConfig.name) == null) manager.addConfig(sshConfig)
    return SshTargetEnvironmentConfiguration().also {
      it.useRsync = useRsync
      it.projectRootOnTarget = projectRootOnTarget
      // sshConfig may be null here when Vagrant gave no settings.
      it.setSshConfig(sshConfig)
    }
  }

  /**
   * Only these four values are persisted; the SSH settings are asked of Vagrant again after
   * loading.
   */
  class MyState : BaseState() {
    var vagrantFolder by string()
    var machineName by string()
    var projectRootOnTarget by string()
    var useRsync by property(false)
  }

  override fun getState(): MyState = MyState().also {
    it.vagrantFolder = vagrantFolder
    it.machineName = machineName
    it.projectRootOnTarget = projectRootOnTarget
    it.useRsync = useRsync
  }

  override fun loadState(state: MyState) {
    vagrantFolder = state.vagrantFolder
    machineName = state.machineName
    // A missing root loads as the same empty string the property starts with.
    projectRootOnTarget = state.projectRootOnTarget ?: ""
    useRsync = state.useRsync
  }
}
