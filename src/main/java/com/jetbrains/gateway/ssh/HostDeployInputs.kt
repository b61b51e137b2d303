package com.jetbrains.gateway.ssh

import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo
import com.jetbrains.gateway.ssh.deploy.LoggingHostCommandExecutorWrapper
import com.jetbrains.gateway.ssh.deploy.impl.SshCommandExecutor

/**
 * What is known about a deploy so far; each stage upgrades to the next one.
 */
sealed class HostDeployInputs {
  /**
   * Each stage extends the one before, so a later stage can be passed wherever an earlier one is
   * expected.
   */
  open class WithHostInfo(val loggingCommandExecutor: LoggingHostCommandExecutorWrapper) : HostDeployInputs() {
    /**
     * Builds its own SSH executor from a copy of the config's credentials.
     */
    constructor(sshConfig: SshConfig) : this(LoggingHostCommandExecutorWrapper(SshCommandExecutor(sshConfig.copyToCredentials())))

    /**
     * Keeps the same executor; only the host accessor is added.
     */
    fun upgrade(hostAccessor: HighLevelHostAccessor): WithDeployedWorker = WithDeployedWorker(loggingCommandExecutor, hostAccessor)

    /**
     * javaClass gives the runtime class, so WithDeployedWorker prints its own name here.
     */
    override fun toString(): String = "${javaClass.simpleName}(host=${loggingCommandExecutor.host})"
  }

  open class WithDeployedWorker(loggingCommandExecutor: LoggingHostCommandExecutorWrapper,
                                val hostAccessor: HighLevelHostAccessor) : WithHostInfo(loggingCommandExecutor) {
    /**
     * Carries over the executor and accessor; the project path and target are added.
     */
    fun upgrade(remoteProjectPath: String, deployTarget: DeployTargetInfo): FullySpecified =
      FullySpecified(loggingCommandExecutor, hostAccessor, remoteProjectPath, deployTarget)
  }

  class FullySpecified(loggingCommandExecutor: LoggingHostCommandExecutorWrapper,
                       hostAccessor: HighLevelHostAccessor,
                       val remoteProjectPath: String,
                       val deployTarget: DeployTargetInfo) : WithDeployedWorker(loggingCommandExecutor, hostAccessor) {
    override fun toString(): String = "FullySpecified(host=${loggingCommandExecutor.host}, project=$remoteProjectPath, target=$deployTarget)"
  }
}
