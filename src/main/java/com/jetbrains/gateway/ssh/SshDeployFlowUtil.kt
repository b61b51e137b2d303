/*
 * Holds helpers for the SSH deploy flow: running the full deploy, resolving a remote project path,
 * checking the remote OS, enforcing a deadline and downloading the thin client under a background
 * progress. The full deploy is handed to DeployFlowUtil, and a null result from it becomes a
 * cancellation. The two downloadThinClient overloads implement ClientDownloaderForDeploy: one
 * derives the build number from the host status and the other takes it directly.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.diagnostic.logger
import java.util.concurrent.CancellationException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.rd.util.withBackgroundProgressContext
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.registry.Registry
import com.intellij.remoteDev.downloader.CodeWithMeClientDownloader
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.intellij.util.getApplication
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.deploy.ClientDownloaderForDeploy
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.guessOs
import com.jetbrains.gateway.thinClientLink.ThinClientHandle
import com.jetbrains.rd.util.lifetime.Lifetime
import java.nio.file.Path
import java.time.Duration

object SshDeployFlowUtil : ClientDownloaderForDeploy {
  private val logger = logger<SshDeployFlowUtil>()

  suspend fun fullDeployCycle(lifetime: Lifetime,
                              context: SshMultistagePanelContext,
                              timeout: Duration = Duration.ofMinutes(1)): Pair<ThinClientHandle, UnattendedHostStatus> {
    logger.info("Deploy cycle started. Context=${context}")
    // The cast throws ClassCastException unless deployData is HostDeployInputs.FullySpecified.
    return DeployFlowUtil.fullDeployCycle(lifetime, context.deployData as HostDeployInputs.FullySpecified)
           ?: throw CancellationException()
  }

  internal suspend fun getRealProjectPath(remoteCommandsExecutor: HighLevelHostAccessor, projectPath: String): String {
    // When realpath fails with RemoteCommandException, the unresolved path is returned so the
    // deploy can continue, and any other exception propagates.
    try {
      return remoteCommandsExecutor.realpath(projectPath)
    } catch (r: RemoteCommandException) {
      logger.warn("Failed to get realpath for '$projectPath'. Continue deploy with initial value.")
      return projectPath
    }
  }

  /**
   * Accepts Linux on x86_64, or macOS only while the registry flag is on (it defaults to false).
   * Any other OS returns false, and the error dialog is queued with invokeLater, so the method
   * returns before the dialog appears.
   */
  suspend fun checkRemoteOS(indicator: ProgressIndicator, remoteCommandsExecutor: HostCommandExecutor): Boolean {
    indicator.text = GatewayBundle.message("ssh.deploy.checkingRemoteHost")

    val remoteOs = remoteCommandsExecutor.guessOs()
    logger.info("Remote OS guessed as $remoteOs")

    if (remoteOs.osKind == DeployTargetOS.OSKind.Linux &&
        remoteOs.osArch == DeployTargetOS.OSArch.X86_64) {
      return true
    }
    else if (Registry.`is`("com.jetbrains.gateway.mac.deploy.enabled", false) && remoteOs.osKind == DeployTargetOS.OSKind.MacOs) {
      return true
    }

    getApplication().invokeLater {
      Messages.showErrorDialog(GatewayBundle.message(
        "ssh.deploy.unsupported.os.error.dialog.message"), GatewayBundle.message("ssh.deploy.unsupported.os.error.dialog.title"))
    }
    return false
  }

  /**
   * startTime must come from System.nanoTime(). For a 1 s timeout, 1,000,000,001 ns elapsed throws
   * IllegalStateException, while exactly 1,000,000,000 ns does not.
   */
  internal fun errorOnTimeout(startTime: Long, timeout: Duration, errorMessage: String) {
    val elapsedNs = System.nanoTime() - startTime
    if (elapsedNs > timeout.toNanos()) {
      error(errorMessage)
    }
  }

  override suspend fun downloadThinClient(hostStatus: UnattendedHostStatus): Pair<Path, Path> {
    return withBackgroundProgressContext(GatewayBundle.message("ssh.deploy.downloadingThinClient")) {
      // The build number is the second dash-separated part, so "A-B-C" gives "B", and a value
      // without a dash makes the index throw.
      val buildNumber = hostStatus.appVersion.split("-")[1]

      CodeWithMeClientDownloader.downloadClientAndJdk(buildNumber, hostStatus.runtimeVersion, indicator)
    }
  }

  override suspend fun downloadThinClient(buildNumber: String): Pair<Path, Path> {
    return withBackgroundProgressContext(GatewayBundle.message("ssh.deploy.downloadingThinClient")) {
      CodeWithMeClientDownloader.downloadClientAndJdk(buildNumber, indicator)
    }
  }
}
