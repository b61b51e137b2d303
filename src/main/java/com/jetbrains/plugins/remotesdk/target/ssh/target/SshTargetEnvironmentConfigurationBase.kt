package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.config.unified.SshConfig

/**
 * A run target reached over SSH: the SSH configuration it uses, whether uploads go through rsync,
 * and the conversions the SSH environment and the settings forms need.
 */
abstract class SshTargetEnvironmentConfigurationBase(typeId: String) : TargetEnvironmentConfiguration(typeId) {
  /**
   * Whether uploads go through rsync rather than the plain SSH upload.
   */
  abstract var useRsync: Boolean

  /**
   * Null is accepted, since the settings combo may have nothing selected.
   */
  abstract fun setSshConfig(sshConfig: SshConfig?)

  /** The SSH configuration this target points at, or null when it cannot be found. */
  abstract fun findSshConfig(project: Project?): SshConfig?

  abstract fun findRemoteCredentials(project: Project?): RemoteCredentials?

  /** A copy for the settings forms, carrying the SSH data as edited so far. */
  abstract fun copyToTempConfig(project: Project?): TempSshTargetEnvironmentConfigurationBase

  /** The same target as a plain SSH target, which the SSH environment is built from. */
  abstract fun asSshConfiguration(project: Project?): SshTargetEnvironmentConfiguration
}
