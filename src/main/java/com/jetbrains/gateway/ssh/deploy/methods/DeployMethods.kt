/*
 * Installs an IDE backend on a remote host, or works out where an existing one lives, through a
 * HighLevelHostAccessor. prepareDownloader turns a DeployTargetInfo into a target path, hash, link
 * flag and downloader; NoDeploy yields no downloader, so callers stop there. deployHostToRemote
 * checks for a marker file and for free space, downloads a tar.gz beside the target directory,
 * expands it, writes the marker, deletes the archive and may link a custom install into the
 * default directory. Usage statistics are reported in a finally block, so they are sent on failure
 * as well.
 */
package com.jetbrains.gateway.ssh.deploy.methods

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.remoteDev.util.createSubProgress
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.FileSystemItem
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.LinkRemoteHostDownloader
import com.jetbrains.gateway.ssh.RemoteHostBackendDownloader
import com.jetbrains.gateway.ssh.SftpRemoteHostDownloader
import com.jetbrains.gateway.ssh.deploy.DeployException
import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo
import com.jetbrains.gateway.ssh.deploy.executeAndWait
import com.jetbrains.gateway.ssh.util.IdeInstallDir
import com.jetbrains.gateway.statistics.GatewayUsagesCollector

internal object DeployMethods {
  private val logger: Logger = Logger.getInstance(DeployMethods::class.java)

  /**
   * Chooses the transfer by subtype: a download URL goes to LinkRemoteHostDownloader and a local
   * file goes to SftpRemoteHostDownloader; any other DeployBase subtype throws
   * IllegalStateException.
   */
  private fun createDownloader(deployTargetInfo: DeployTargetInfo.DeployBase): RemoteHostBackendDownloader {
    return if (deployTargetInfo is DeployTargetInfo.DeployWithDownload) {
      LinkRemoteHostDownloader(deployTargetInfo.downloadUrl)
    }
    else if (deployTargetInfo is DeployTargetInfo.DeployFromLocalFile) {
      SftpRemoteHostDownloader(deployTargetInfo.localFile)
    }
    else {
      error("Unexpected deploy type: $deployTargetInfo")
    }
  }

  suspend fun getRemoteIdePath(worker: HighLevelHostAccessor, deployTargetInfo: DeployTargetInfo) : String {
    return prepareDownloader(worker, deployTargetInfo).idePath
  }

  /**
   * NoDeploy keeps its given path and has no hash, link or downloader. Other targets use
   * installDir/downloadHash, and a link is requested only when the install directory is not the
   * default one.
   */
  private suspend fun prepareDownloader(worker: HighLevelHostAccessor, deployTargetInfo: DeployTargetInfo) : DownloadPrepareResult {
    if (deployTargetInfo is DeployTargetInfo.NoDeploy) {
      return DownloadPrepareResult(deployTargetInfo.remoteIdePath, null, false, null)
    } else if (deployTargetInfo !is DeployTargetInfo.DeployBase) {
      error("Unexpected deploy type: $deployTargetInfo")
    }

    val installDir = deployTargetInfo.installDir ?: IdeInstallDir.getDefault(worker.getHomeDir())
    val downloader: RemoteHostBackendDownloader = createDownloader(deployTargetInfo)
    val downloadHash: String? = downloader.downloadHash
    return DownloadPrepareResult("${installDir.path}/$downloadHash", downloadHash, !installDir.isDefault, downloader)
  }

  /**
   * Ensures presence of the IDE host on remote for [deployTargetInfo]. If necessary, downloads and expands it.
   * If host is already present in target folder, nothing is done. Exceptions if something goes wrong.
   *
   * @return the remote IDE path.
   */
  suspend fun deployHostToRemote(progress: ProgressIndicator,
                                 worker: HighLevelHostAccessor,
                                 deployTargetInfo: DeployTargetInfo): String {
    val result = prepareDownloader(worker, deployTargetInfo)
    val remoteIdePath = result.idePath
    val downloadHash = result.downloadHash
    val shouldCreateLink = result.shouldCreateLink
    // A null downloader means NoDeploy, so there is nothing to install and the path is returned
    // unchanged.
    val downloader = result.downloader ?: return remoteIdePath

    logger.info("Will download IDE from $downloader to $remoteIdePath and ${if (shouldCreateLink) "" else "not "}create link")

    progress.setText(GatewayBundle.message("ssh.deploy.checkingAlreadyDownloaded"))

    // The marker is written only after expansion finishes, so a partly expanded directory left by
    // an earlier failed run does not count as installed.
    if (worker.isPathPresentOnRemote("$remoteIdePath/.expandSucceeded", FileSystemItem.File)) {
      logger.info("Host is already present in target dir, not deploying again")
      return remoteIdePath
    }
    progress.checkCanceled()

    logger.info("Remote IDE Backend not found. Going to download and expand")
    val backendDownloadActivity = GatewayUsagesCollector.onDownloadIdeBackendStarted()
    var succeeded = false

    progress.text = GatewayBundle.message("ssh.deploy.downloadProcess")
    try {
      worker.createPathOnRemote(remoteIdePath)

      val remoteHostAvailableSpace = worker.getAvailableSpace(remoteIdePath)
      // 4 GB
      if (remoteHostAvailableSpace <= 4294967296L) {
        logger.info("Not enough space on host: Available ${remoteHostAvailableSpace}, need 4294967296")
        throw DeployException(GatewayBundle.message("ssh.deploy.not.enough.disk.space", 4L))
      }

      // The download is given half of the progress range, and the fraction then jumps to .65 for
      // extraction.
      val inC = progress.createSubProgress(.5)
      inC.text2 = GatewayBundle.message("ssh.deploy.downloading")

      // The archive sits next to the target directory, not inside it: for example "/h/ides/abc/"
      // becomes "/h/ides/abc.tar.gz".
      val archiveLocation = "${remoteIdePath.trimEnd('/')}.tar.gz"
      downloader.downloadTarGzOnRemote(inC, worker, remoteTarGzLocation = archiveLocation, remoteHostAvailableSpace)
      progress.checkCanceled()

      progress.fraction = .65
      progress.text2 = GatewayBundle.message("ssh.deploy.extractingArchive")

      logger.info("Expanding IDE archive: src=$archiveLocation  dst=$remoteIdePath")
      worker.expandArchive(archiveLocation, remoteIdePath, 10 * 60 * 1000.toLong())
      // The marker is created before the archive is deleted, so a failed deletion leaves an
      // install that the next run treats as complete.
      worker.createPathOnRemote("$remoteIdePath/.expandSucceeded", FileSystemItem.File)
      worker.removePathOnRemote(archiveLocation)
      if (shouldCreateLink) {
        // The link name is built from the download hash, which is also the name of the install
        // directory.
        createLinkToCustomInstallPath(worker, remoteIdePath, downloadHash!!)
      }

      succeeded = true
      logger.info("Remote host IDE downloaded and expanded")
    } finally {
      // This runs whether or not the steps above succeeded, so a failed deploy is reported with
      // succeeded still false.
      val productId = getProductId(worker, remoteIdePath)
      GatewayUsagesCollector.onDownloadIdeBackendFinished(backendDownloadActivity, productId, succeeded)
    }
    return remoteIdePath
  }

  /**
   * Creates the default install directory and a symlink there named <hash>_link that points to the
   * custom install. ln runs even if mkdir failed, and a failure of either is only logged, so the
   * deploy still succeeds.
   */
  private suspend fun createLinkToCustomInstallPath(remoteCommandsExecutor: HighLevelHostAccessor, installedIdePath: String, installedIdeDirName: String) {
    val linkName = "${installedIdeDirName}_link"
    val defaultInstallPath = IdeInstallDir.getDefaultPath(remoteCommandsExecutor.getHomeDir())
    val linkPath = "$defaultInstallPath/$linkName"

    val mkdirResult = remoteCommandsExecutor.hostCommandExecutor.executeAndWait("mkdir", "-p", defaultInstallPath)
    val linkResult = remoteCommandsExecutor.hostCommandExecutor.executeAndWait("ln", "-s", installedIdePath, linkPath)
    val mkdirExitCode = mkdirResult.exitCode
    val linkExitCode = linkResult.exitCode

    if (mkdirExitCode == 0 && linkExitCode == 0) {
      logger.info("Created link in '$linkPath' for custom install path '$installedIdePath'")
    } else {
      logger.warn("Failed to create link '$linkPath' in '$defaultInstallPath' for custom install path '$installedIdePath'")
    }
  }

  /**
   * Any Throwable becomes "UNKNOWN", so calling this from the finally block cannot replace the
   * exception that caused a deploy to fail.
   */
  private suspend fun getProductId(remoteCommandsExecutor: HighLevelHostAccessor, remoteIdePath: String) = try {
    remoteCommandsExecutor.getProductCode(remoteIdePath)
  } catch (t: Throwable) {
    logger.warn("An error occurred while getting productId: $t")
    "UNKNOWN"
  }

  private data class DownloadPrepareResult(val idePath : String, val downloadHash : String?, val shouldCreateLink : Boolean, val downloader : RemoteHostBackendDownloader?)
}
