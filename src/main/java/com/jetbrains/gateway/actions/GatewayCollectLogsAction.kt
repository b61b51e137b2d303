/*
 * Gathers logs for every recent SSH connection and bundles them into one zip, which is then
 * revealed to the user. The action runs a cancellable background task. For each connection that
 * has projects, it builds an SSH executor from the first project's config and resolves the remote
 * home directory. It then copies the local client log directories, and downloads each remote IDE
 * log directory as a tar.gz archive, both into the IDE's own log folder. Once every connection has
 * been handled, CollectZippedLogsAction.packLogs builds the zip.
 */
package com.jetbrains.gateway.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.rd.util.launchUnderBackgroundProgress
import com.intellij.openapi.util.io.FileUtil
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.SftpChannelNoSuchFileException
import com.intellij.ssh.SshException
import com.intellij.ide.actions.CollectZippedLogsAction
import com.intellij.ide.actions.RevealFileAction
import com.intellij.util.getApplication
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.SshRecentConnectionsManager
import com.jetbrains.gateway.ssh.deploy.homeDir
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.impl.SshCommandExecutor
import com.jetbrains.gateway.ssh.panels.RecentProjectModel
import com.jetbrains.gateway.ssh.util.LogDownloader
import com.jetbrains.gateway.ssh.util.getDefaultClientLogPath
import com.jetbrains.gateway.ssh.util.getLogsDirPath

import java.io.File
import java.io.IOException
import java.nio.file.Path
import java.nio.file.Paths

class GatewayCollectLogsAction : AnAction(), DumbAware {
  /**
   * Folder-name prefixes are joined with product code, build number and, for remote archives, the
   * project folder name, so each product/build gets its own target.
   */
  private val REMOTE_LOGS_FOLDER = "logs_from_remote"
  private val LOCAL_CLIENT_LOGS_FOLDER = "logs_from_client"

  override fun actionPerformed(e: AnActionEvent) {
    val recentModelsList = SshRecentConnectionsManager.getInstance().getRecentConnections()
    getApplication().createLifetime().launchUnderBackgroundProgress(GatewayBundle.message("ssh.DownloadLogsAction.progressMessage.title"), canBeCancelled = true) {
      for (recentModel in recentModelsList) {
        val projects = recentModel.projects
        if (projects.isEmpty()) continue
        // Credentials come only from the first project, so every project of this connection is
        // reached through this single executor.
        val credentials: RemoteCredentials = projects.first().sshConfig.copyToCredentials()
        val executor = SshCommandExecutor(credentials)
        // If the home directory cannot be resolved, the whole connection is skipped, including its
        // local client logs.
        val userHome = try {
          executor.homeDir()
        } catch (e: SshException) {
          continue
        }
        val clientLogs = getClientLogPaths(projects)
        copyLogsFromClients(indicator, clientLogs)

        val remoteLogs = getRemoteIDELogPaths(projects, userHome)
        downloadLogsFromRemote(indicator, executor, remoteLogs)
      }

      indicator.text = GatewayBundle.message("ssh.DownloadLogsAction.progressMessage.packing")
      // Packing runs after the loop so the zip includes everything copied or downloaded above.
      val zipPath = CollectZippedLogsAction.packLogs(null) {}
      RevealFileAction.openFile(zipPath)
    }
  }

  /**
   * A client log directory that does not exist is skipped silently; an IOException on one
   * directory is logged and the remaining directories are still copied.
   */
  private fun copyLogsFromClients(indicator: ProgressIndicator, clientPaths: List<LocalClientLog>) {
    indicator.text = GatewayBundle.message("ssh.GatewayCollectLogsAction.progressMessage.downloading.from.client")
    clientPaths.forEach {
      if (!it.clientLogDir.exists()) return@forEach
      try {
        FileUtil.copyDir(it.clientLogDir, it.destLogDir)
      } catch (e: IOException) {
        LOG.warn("Failed to copy client logs dir to gateway logs dir", e)
      }
    }
  }

  /**
   * One try wraps the whole loop, so the first failure stops the remaining downloads for this
   * connection: with three entries where the second throws, the third is never attempted.
   */
  private suspend fun downloadLogsFromRemote(indicator: ProgressIndicator, executor: HostCommandExecutor, remoteIdesPaths: List<RemoteIDELog>) {
    indicator.text = GatewayBundle.message("ssh.GatewayCollectLogsAction.progressMessage.downloading.from.remote")
    try {
      remoteIdesPaths.forEach {
        val downloader = LogDownloader(executor)
        downloader.download(it.ideLogDir, it.localArchive.toFile().outputStream())
      }
    }
    catch (e: SshException) {
      LOG.warn("Failed to open SftpChannel: ", e)
    }
    catch (e: SftpChannelNoSuchFileException) {
      LOG.warn("No logs folder found on backend")
    }
    catch (t: Throwable) {
      LOG.warn("Failed to download file from remote: ", t)
    }
  }

  /**
   * A set is used so projects that map to the same source and target (same product code and build)
   * yield one entry, via data-class equality.
   */
  private fun getClientLogPaths(projects: List<RecentProjectModel>): List<LocalClientLog> {
    val clientLogs = mutableSetOf<LocalClientLog>()
    projects.forEach { project ->
      val productCode = project.ideVersion.product.productCode
      val buildNumber = project.ideVersion.buildNumber

      // For example, product code "IU" and build "233.1" give the directory
      // logs_from_client_IU233.1 under the IDE log path.
      val targetDirClient = Path.of(PathManager.getLogPath(), "${LOCAL_CLIENT_LOGS_FOLDER}_${productCode}${buildNumber}").toAbsolutePath().toFile()
      val clientLogPath = getDefaultClientLogPath(buildNumber)
      clientLogs.add(LocalClientLog(File(clientLogPath), targetDirClient))
      LOG.info("Copy client log dir: $clientLogPath, temp dir path: $targetDirClient")
    }
    return clientLogs.toList()
  }

  private fun getRemoteIDELogPaths(projects: List<RecentProjectModel>, userHome: String): List<RemoteIDELog> {
    val ideLogs = mutableSetOf<RemoteIDELog>()
    projects.forEach { project ->
      val productCode = project.ideVersion.product.productCode
      val buildNumber = project.ideVersion.buildNumber
      val remoteProjectPath = project.projectPath
      val logsDirPath = getLogsDirPath(userHome, remoteProjectPath, productCode)
      // fileName is null for a root path such as "/", which leaves the name empty and the archive
      // name ending in "_.tar.gz".
      val projectName = Paths.get(remoteProjectPath).fileName ?: ""
      val target = Path.of(PathManager.getLogPath(), "${REMOTE_LOGS_FOLDER}_${productCode}${buildNumber}_${projectName}.tar.gz")

      ideLogs.add(RemoteIDELog(logsDirPath, target.toAbsolutePath()))
      LOG.info("Download remote log dir: $logsDirPath, temp archive path: $target")
    }
    return ideLogs.toList()
  }


  /**
   * Data-class equality on both paths is what lets the sets in the path builders drop duplicates.
   */
  private data class LocalClientLog(
    val clientLogDir: File,
    val destLogDir: File,
  )

  private data class RemoteIDELog(
    val ideLogDir: String,
    val localArchive: Path,
  )

  companion object {
    private val LOG = Logger.getInstance(GatewayCollectLogsAction::class.java)
  }
}
