package com.jetbrains.gateway.ssh.actions

import com.intellij.ide.actions.RevealFileAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.rd.util.launchIOBackground
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.util.LogDownloader
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.event.ActionEvent
import java.nio.file.Files
import javax.swing.AbstractAction

/**
 * Dialog button that downloads the backend's logs folder from the host (with the thread dump, when
 * one was taken) into a local folder and opens that folder.
 */
class DownloadAndShowLogsFromRemote(
  private val executor: HostCommandExecutor,
  private val logsDir: String,
  private val jstackDump: String?,
) : AbstractAction(GatewayBundle.message("ssh.download.logs.action")) {
  override fun actionPerformed(e: ActionEvent?) {
    // Runs off the event thread so the dialog is not blocked; Eternal means closing the dialog
    // does not stop it.
    Lifetime.Eternal.launchIOBackground {
      try {
        // A new temp folder per click, so earlier downloads are kept, not overwritten.
        val target = Files.createTempDirectory("backend-logs")
        // use closes the archive file even when the download fails.
        Files.newOutputStream(target.resolve("logs.tar.gz")).use { LogDownloader(executor).download(logsDir, it) }
        // No thread dump means no jstack.txt file at all.
        if (jstackDump != null) Files.writeString(target.resolve("jstack.txt"), jstackDump)
        RevealFileAction.openDirectory(target)
      }
      catch (t: Exception) {
        // Failures are only logged; the user sees no message and no folder opens.
        logger<DownloadAndShowLogsFromRemote>().warn("Cannot download the logs from ${executor.host}:$logsDir", t)
      }
    }
  }
}
