/*
 * Runs one full deploy-and-connect cycle on a remote host as a suspend function over a coroutine
 * scope. If the deploy target carries IDE info, a client download starts in parallel. Meanwhile
 * the host is deployed, the real project path is resolved and the host is made to run on that
 * project. The cycle then awaits the pre-downloaded client, or downloads it afresh from the host
 * status, before the launch continuation opens the client. Failures are rewrapped as
 * DeployException with diagnostic providers that fit how far the cycle got, while cancellations
 * pass through untouched.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.intellij.util.Futures
import com.intellij.util.io.HttpRequests
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.deploy.ClientDownloaderForDeploy
import com.jetbrains.gateway.ssh.deploy.DeployException
import com.jetbrains.gateway.ssh.deploy.fixes.ExecutedCommandLogDiagnosticProvider
import com.jetbrains.gateway.ssh.deploy.fixes.HostJStackDiagnosticProvider
import com.jetbrains.gateway.ssh.deploy.fixes.LogDownloadDiagnosticProvider
import com.jetbrains.gateway.ssh.deploy.methods.DeployMethods
import com.jetbrains.gateway.ssh.deploy.methods.HostRunMethods
import com.jetbrains.gateway.thinClientLink.ThinClientHandle
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import java.io.IOException
import java.nio.file.Path
import java.time.Duration

internal class DeployFlowUtilFullDeployCycle(
  val context: HostDeployInputs.FullySpecified,
  val clientDownloader: ClientDownloaderForDeploy,
  val progress: ProgressIndicator,
  val worker: HighLevelHostAccessor,
  val clientLaunchContinuation: suspend (Lifetime, UnattendedHostStatus, HighLevelHostAccessor, String) -> ThinClientHandle,
  val connectionLifetime: Lifetime,
) : suspend (CoroutineScope) -> Pair<ThinClientHandle, UnattendedHostStatus> {

  /**
   * Returns the launched client handle together with the host status it was launched against.
   */
  override suspend fun invoke(scope: CoroutineScope): Pair<ThinClientHandle, UnattendedHostStatus> {
    val outerFixers = listOf(ExecutedCommandLogDiagnosticProvider(context.loggingCommandExecutor))
    try {
      // Client pre-download execution:
      val clientPreDownloadingPromise: Deferred<Pair<Path, Path>?>? =
        context.deployTarget.ideInfo?.let { ideInfo ->
          scope.async {
            // Only IO and HTTP status failures are turned into null here, so the fallback download
            // below runs instead; any other error surfaces when the deferred is awaited.
            try {
              DeployFlowUtilClientPreDownload(ideInfo, this@DeployFlowUtilFullDeployCycle, scope).invoke(this)
            }
            catch (e: IOException) {
              DeployFlowUtil.logger.warn("Preemptive client download failed", e)
              null
            }
            catch (e: HttpRequests.HttpStatusException) {
              DeployFlowUtil.logger.warn("Preemptive client download failed", e)
              null
            }
          }
        }

      // Deploy:
      val remoteHostPath = DeployMethods.deployHostToRemote(
        progress,
        worker,
        context.deployTarget,
      )

      // Ensure project in sync and running:
      val remoteProjectPath = SshDeployFlowUtil.getRealProjectPath(worker, context.remoteProjectPath)
      // These providers need the deployed host path and the project path, so they are built only
      // after both exist and attach only to errors raised inside the inner try.
      val fixers = listOf(
        LogDownloadDiagnosticProvider(worker, remoteHostPath, remoteProjectPath),
        HostJStackDiagnosticProvider(worker, remoteHostPath, remoteProjectPath),
      )
      try {
        // Waits up to one minute for the host; a null status counts as failure.
        val unattendedHostStatus: UnattendedHostStatus = HostRunMethods.ensureHostRunningOnProject(
          progress,
          context,
          remoteProjectPath,
          remoteHostPath,
          Duration.ofMinutes(1),
        ) ?: throw DeployException(GatewayBundle.message("ssh.deploy.no.good.host.status", 60))

        // A null deferred (no IDE info) and a failed pre-download both lead to calling the
        // downloader with the now-known host status.
        val bothDownloaderResults: Pair<Path, Path>? = clientPreDownloadingPromise?.await()
        val downloadAsEarlierState = bothDownloaderResults ?: clientDownloader.downloadThinClient(unattendedHostStatus)

        if (downloadAsEarlierState == null) {
          throw DeployException(GatewayBundle.message("ssh.deploy.client.download.failed"))
        }

        // Connect to project:
        val clientHandle = clientLaunchContinuation(
          connectionLifetime,
          unattendedHostStatus,
          worker,
          remoteProjectPath,
        )

        return Pair(clientHandle, unattendedHostStatus)
      }
      catch (e: DeployException) {
        // An error caught here is wrapped again by the outer catch, so it ends up in two layers,
        // the inner one with these providers and the outer one with the command log provider.
        throw DeployException(
          DeployException.composeErrorMessages(e, null),
          e,
          fixers
        )
      }
      catch (e: Throwable) {
        // Catching Throwable would otherwise turn coroutine cancellation into a deploy error, so
        // cancellations are rethrown as they are.
        if (Futures.isCancellation(e)) throw e
        throw DeployException(
          DeployException.composeErrorMessages(e, null),
          e,
          fixers
        )
      }
    }
    catch (e: DeployException) {
      // Errors from the deploy or the path resolution, and every rewrapped inner error, get the
      // executed-command log provider.
      throw DeployException(
        DeployException.composeErrorMessages(e, null),
        e,
        outerFixers
      )
    }
    catch (e: Throwable) {
      if (Futures.isCancellation(e)) throw e
      throw DeployException(
        DeployException.composeErrorMessages(e, null),
        e,
        outerFixers
      )
    }
  }
}
