/*
 * Holds the state of an SSH connection in a multistage panel and converts it to and from link
 * parameters. The derived properties read only from deployData, whose HostDeployInputs subtype
 * decides which of them are non-null. fromParameters parses the deploy target, resolves an
 * SshConfig, then checks the host and deploys a worker. toParameters turns the context back into
 * link parameters.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.remoteDev.util.SshLinkConnectionDetails
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo
import com.jetbrains.gateway.ssh.deploy.LoggingHostCommandExecutorWrapper
import com.jetbrains.gateway.ssh.util.findSshConfig
import com.jetbrains.gateway.ssh.util.generateSshConfigName
import com.jetbrains.gateway.ssh.util.getSshConfigFromDialogue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stores information about connection.
 */


class SshMultistagePanelContext(var deployData: HostDeployInputs? = null) {
  var sshConfig: SshConfig? = null
  /**
   * Returns null unless deployData is a WithHostInfo; the three getters below follow the same
   * pattern for their own subtypes.
   */
  val loggingCommandExecutor: LoggingHostCommandExecutorWrapper?
    get() = deployData.let { x -> if(x is HostDeployInputs.WithHostInfo) x.loggingCommandExecutor else null }

  val remoteProjectPath: String?
    get() = deployData.let{x -> if(x is HostDeployInputs.FullySpecified) x.remoteProjectPath else null}

  val deployTarget: DeployTargetInfo?
    get() = deployData.let{x -> if(x is HostDeployInputs.FullySpecified) x.deployTarget else null}

  val hostAccessor: HighLevelHostAccessor?
    get() = deployData.let { x -> if(x is HostDeployInputs.WithDeployedWorker) x.hostAccessor else null }


  /**
   * A missing config or path becomes an empty string, so a null sshConfig with path "/p" gives
   * {type=ssh, ssh="", projectPath="/p"}; deploy target parameters added by plus replace earlier
   * keys with the same name.
   */
  fun toParameters(): Map<String, String> {
    return mapOf("type" to "ssh",
                 "ssh" to (sshConfig?.id ?: ""),
                 "projectPath" to (remoteProjectPath ?: ""))
      .plus(deployTarget?.getGtwLinkParameters() ?: mapOf<String, String>())
  }


  override fun toString(): String {
    return "<Context(projectPath=${remoteProjectPath},ssh=${sshConfig?.id}, deployTarget=$deployTarget>"
  }

  companion object {
    private val LOG: Logger = Logger.getInstance(SshMultistagePanelContext::class.java)


    /**
     * deployData must be set to WithHostInfo before checkHostAndDeployWorker, because that call
     * receives the whole context.
     */
    private suspend fun fromSshConfigWithDeployInfo(progressIndicator: ProgressIndicator, sshConfig: SshConfig, remoteProjectPath: String?, deployTarget: DeployTargetInfo?): SshMultistagePanelContext {
      val result = SshMultistagePanelContext()
      result.sshConfig = sshConfig
      result.deployData = HostDeployInputs.WithHostInfo(sshConfig)

      // If the worker deploy returns null, the context keeps only host info and no project path or
      // deploy target.
      val deployedWorker = DeployFlowUtil.checkHostAndDeployWorker(progressIndicator, result) ?: run {
        LOG.info("Worker deploy failed, returning underspecified deploy info for ssh config $sshConfig")
        return result
      }

      // The upgrade happens only when both path and target were given; otherwise the
      // deployed-worker state is kept.
      if(remoteProjectPath != null && deployTarget != null) {
        // The cast relies on checkHostAndDeployWorker having replaced deployData with a
        // WithDeployedWorker.
        result.deployData = (result.deployData as HostDeployInputs.WithDeployedWorker).upgrade(remoteProjectPath, deployTarget)
      }

      return result
    }



    private suspend fun guessBestSshConfigOrCreateNew(parameters: Map<String, String>, deployTarget: DeployTargetInfo?): SshConfig {
      val sshId = parameters["ssh"]
      // This case applies when there is no config id and no deploy target, or the target is
      // NoDeploy. A matching existing config is used first; if none is found, a dialog runs on the
      // EDT, and a null result throws CancellationException.
      if(sshId == null && (deployTarget == null || deployTarget is DeployTargetInfo.NoDeploy)) {
        val runDetails = SshLinkConnectionDetails.fromParams(parameters)
        findSshConfig(runDetails)?.let{return it}
        return withContext(Dispatchers.EDT) {
          getSshConfigFromDialogue(runDetails)
        } ?: throw CancellationException()
      }

      if (sshId != null) {
        return SshConfigManager.getInstance(null).findConfigById(sshId)
               ?: run {
                 // Lists known ids and names only to help diagnose the failed lookup before
                 // throwing.
                 val knownConfigs = SshConfigManager.getInstance(null).configs.joinToString { "Id: ${it.id}, name: ${generateSshConfigName(it.host, it.username, it.port)}" }
                 LOG.warn("SSH configuration ID $sshId not found. Known configurations: $knownConfigs")
                 throw IllegalStateException("SSH configuration ID $sshId not found.")
               }
      }

      // This case applies when there is no id but a real deploy target is present, which is not
      // supported.
      val paramsStr = parameters.entries.joinToString { "${it.key} = ${it.value}" }
      throw IllegalStateException("No ssh specified in link; this type of links is not implemented yet (params: $paramsStr)")
    }



    suspend fun fromParameters(progressIndicator: ProgressIndicator, parameters: Map<String, String>, isInvokedLocally: Boolean): SshMultistagePanelContext {
      // The deploy target is parsed first because it decides how guessBestSshConfigOrCreateNew
      // resolves the config.
      val deployTarget = DeployTargetInfo.fromGtwLinkParameters(parameters, isInvokedLocally)
      val sshConfig = guessBestSshConfigOrCreateNew(parameters, deployTarget)
      val remoteProjectPath = parameters["projectPath"]
      return fromSshConfigWithDeployInfo(progressIndicator, sshConfig, remoteProjectPath, deployTarget)
    }
  }
}
