/*
 * Downloads the remote IDE log directory and returns it as one attached file, or as one text
 * message if an IllegalStateException occurs. gatherAdditionalDiagnosticInfo sets the progress
 * text and delegates to getHostLogsImpl. That method resolves the logs directory from the IDE and
 * project paths, then streams it through LogDownloader into memory.
 */
package com.jetbrains.gateway.ssh.deploy.fixes

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.util.LogDownloader
import com.jetbrains.gateway.ssh.util.getLogsDirPath
import java.io.ByteArrayOutputStream
import org.jetbrains.annotations.ApiStatus

/**
 * Provides diagnostic information with the host side logs.
 */
@ApiStatus.Internal
class LogDownloadDiagnosticProvider(
  val executor: HighLevelHostAccessor,
  val remoteIdePath: String,
  val remoteProjectPath: String
) : DeployDiagnosticProvider {
  override suspend fun gatherAdditionalDiagnosticInfo(progress: ProgressIndicator): List<DeployDiagnosticElement> {
    progress.text2 = GatewayBundle.message("ssh.GatewayCollectLogsAction.progressMessage.downloading.from.remote")

    // Only IllegalStateException is converted into a message; any other exception, including
    // cancellation, propagates to the caller.
    return try {
      getHostLogsImpl(progress)
    } catch (e: IllegalStateException) {
      LOG.info(e)
      listOf(DeployDiagnosticElement.TextOutput(GatewayBundle.message("ssh.deploy.cant.download.logs", e.message ?: "No message")))
    }
  }

  private suspend fun getHostLogsImpl(progress: ProgressIndicator): List<DeployDiagnosticElement> {
    val logsDir = getLogsDirPath(executor, remoteIdePath, remoteProjectPath)
    // The whole download is buffered in memory, then copied into the element's byte array.
    val memStream = ByteArrayOutputStream()
    LogDownloader(executor.hostCommandExecutor).download(logsDir, memStream)
    return listOf(DeployDiagnosticElement.AttachedFile("host-logs.tar.gz", memStream.toByteArray()))
  }

  companion object {
    private val LOG: Logger = Logger.getInstance(LogDownloadDiagnosticProvider::class.java)
  }
}
