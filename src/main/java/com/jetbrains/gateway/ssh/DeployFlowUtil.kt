/*
 * Checks a remote host and deploys a worker onto it, then runs the full deploy cycle that ends in
 * a thin client handle and host status. The worker step reads the context's deploy data, checks
 * the remote OS with a quarter of the progress, and deploys the worker on an IO background context
 * with the other three quarters. It then writes the upgraded data back into the context. The full
 * cycle goes through the error processor, then records usage start and finish around the
 * implementation, which runs DeployFlowUtilFullDeployCycle inside a coroutine scope.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.rd.util.withIOBackgroundContext
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.intellij.remoteDev.util.createSubProgress
import com.jetbrains.gateway.ssh.deploy.ClientDownloaderForDeploy
import com.jetbrains.gateway.ssh.deploy.DeployErrorProcessor
import com.jetbrains.gateway.ssh.deploy.methods.HostConnectionMethods
import com.jetbrains.gateway.statistics.GatewayUsagesCollector
import com.jetbrains.gateway.thinClientLink.ThinClientHandle
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.coroutineScope
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
object DeployFlowUtil {
  internal val logger = Logger.getInstance(DeployFlowUtil::class.java)

  suspend fun checkHostAndDeployWorker(indicator: ProgressIndicator, context: SshMultistagePanelContext): HighLevelHostAccessor? {
    // Data that already has a deployed worker returns its accessor at once; any other kind than
    // host info throws.
    val info = when (val depData = context.deployData) {
      is HostDeployInputs.WithDeployedWorker -> return depData.hostAccessor
      is HostDeployInputs.WithHostInfo -> depData
      else -> error("SSH connection info must be set before deploying worker")
    }

    val baseExecutor = info.loggingCommandExecutor

    // -- check if OS is good for deploy
    val isOsGood = SshDeployFlowUtil.checkRemoteOS(indicator.createSubProgress(0.25), baseExecutor)
    // A failed OS check returns null and leaves the context unchanged.
    if (!isOsGood) return null

    // -- deploy worker --
    val executor = withIOBackgroundContext {
      GoWorkerDeployer.deployWithUserVisibleError(indicator.createSubProgress(0.75), baseExecutor)
    }

    // Stored upgraded data makes a later call return the accessor at once instead of deploying
    // again.
    if (executor != null) context.deployData = info.upgrade(executor)
    return executor
  }

  suspend fun fullDeployCycle(lifetime: Lifetime, deployData: HostDeployInputs.FullySpecified): Pair<ThinClientHandle, UnattendedHostStatus>? {
    logger.info("Deploy cycle started. data=$deployData")

    return DeployErrorProcessor.runDeployActionWithProgressAndErrorHandling { indicator ->
      fullDeployCycle(
        progress = indicator,
        connectionLifetime = lifetime,
        context = deployData,
        clientDownloader = SshDeployFlowUtil,
      )
    }
  }

  internal suspend fun fullDeployCycle(
    progress: ProgressIndicator,
    connectionLifetime: Lifetime,
    context: HostDeployInputs.FullySpecified,
    clientDownloader: ClientDownloaderForDeploy,
  ): Pair<ThinClientHandle, UnattendedHostStatus> {
    val myDownloadActivity = GatewayUsagesCollector.onFullDeployCycleStarted()
    // Falls back to an empty code when ideInfo or product is null, so statistics still get a value
    // if the cycle throws.
    var backendProduct = context.deployTarget.ideInfo?.product?.productCode ?: ""
    var success = false
    try {
      val result = fullDeployCycleImpl(
        progress,
        connectionLifetime,
        context,
        clientDownloader,
        HostConnectionMethods::connectToUnattendedHost
      )
      success = true
      // On success, the code of the IDE actually installed replaces the requested one.
      backendProduct = getInstalledIDEFrom(result.second).product.productCode
      return result
    }
    finally {
      // Runs on success and on exception alike; success stays false when the implementation
      // throws.
      GatewayUsagesCollector.onFullDeployCycleFinished(myDownloadActivity, backendProduct, success)
    }
  }

  internal suspend fun fullDeployCycleImpl(
    progress: ProgressIndicator,
    connectionLifetime: Lifetime,
    context: HostDeployInputs.FullySpecified,
    clientDownloader: ClientDownloaderForDeploy,
    clientLaunchContinuation: suspend (Lifetime, UnattendedHostStatus, HighLevelHostAccessor, String) -> ThinClientHandle
  ): Pair<ThinClientHandle, UnattendedHostStatus> {
    val worker = context.hostAccessor
    // Child coroutines started by the block must finish before this returns, and a failure in one
    // cancels the others.
    return coroutineScope(
      DeployFlowUtilFullDeployCycle(
        context,
        clientDownloader,
        progress,
        worker,
        clientLaunchContinuation,
        connectionLifetime,
      )
    )
  }
}
