package com.jetbrains.plugins.remotesdk.target.vagrant

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.TargetProgressIndicator
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshRemoteEnvironmentRequest

/**
 * What a run asks of a Vagrant machine: everything goes over SSH, so the request wraps an SSH
 * request and the environment wraps the SSH environment it prepares.
 */
class VagrantEnvironmentRequest(val configuration: VagrantEnvironmentConfiguration,
                                val sshRequest: SshRemoteEnvironmentRequest) : TargetEnvironmentRequest {
  /**
   * The SSH environment is prepared first; if that fails, the failure propagates and no Vagrant
   * environment is made.
   */
  override fun prepareEnvironment(progressIndicator: TargetProgressIndicator): TargetEnvironment =
    VagrantEnvironment(this, sshRequest.prepareEnvironment(progressIndicator))
}
