/*
 * Moves files between a local root and a remote root over SSH, with rsync when useRsync is set and
 * with SFTP otherwise. Upload and download both turn the relative path into a remote path with
 * resolveTargetPath and into a local path under localRoot. Every SFTP transfer opens its own
 * channel from one shared connection builder and closes it when the transfer ends. A shared local
 * and target path pair can also be given, and the last two methods read it.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.execution.Platform
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.ConnectionBuilder
import com.intellij.ssh.RSyncUtil
import com.intellij.ssh.SftpProgressTracker
import com.intellij.ssh.connectionBuilder
import com.intellij.util.PathUtilRt
import com.intellij.util.io.isDirectory
import java.nio.file.Path

internal class NewSshVolume(
  private val credentials: RemoteCredentials,
  platform: Platform,
  private val sftpProgressTrackerFactory: (TargetProgressIndicator) -> SftpProgressTracker,
  localRoot: Path,
  targetRoot: String,
  val useRsync: Boolean,
  private val project: Project?,
  val sharedLocalPath: Path?,
  val sharedTargetPath: String?,
) : SshVolumeBase(platform, localRoot, targetRoot), TargetEnvironment.UploadableVolume, TargetEnvironment.DownloadableVolume {

  /**
   * Lazy, so no builder is made until the first SFTP channel is needed; the rsync upload needs it
   * too, to create the remote folder.
   */
  private val connectionBuilder: ConnectionBuilder by lazy { credentials.connectionBuilder(project) }

  override fun upload(relativePath: String, targetProgressIndicator: TargetProgressIndicator) {
    val resultPath = resolveTargetPath(relativePath)
    val resolvedPath = localRoot.resolve(FileUtil.toSystemDependentName(relativePath))
    val file = resolvedPath.toFile().normalize()
    if (useRsync) {
      var localPath = resolvedPath.normalize().toString()
      val isDirectory = resolvedPath.isDirectory()
      // A trailing separator makes rsync copy the folder's contents into resultPath rather than a
      // folder named after it.
      if (isDirectory && !localPath.endsWith(platform.fileSeparator)) {
        localPath += platform.fileSeparator
      }
      // A file goes into its remote parent: for "/srv/app/a.txt" the name "a.txt" is cut off,
      // leaving "/srv/app/".
      val targetDirectory = when {
        isDirectory -> resultPath
        else -> resultPath.substring(0, resultPath.length - PathUtilRt.getFileName(resultPath).length)
      }
      // The remote folder and its missing parents are made over SFTP before rsync runs.
      connectionBuilder.openFailSafeSftpChannel().use {
        createTargetDirIfNotExists(targetDirectory, it)
      }
      // With shouldDeleteMissing, remote files that are absent locally are removed, except those
      // matched by the exclusions.
      RSyncUtil.uploadWithRSync(localPath,
                                resultPath,
                                credentials,
                                SshEnvironment.getRsyncExclusions(file, true, project),
                                includeRoot = false,
                                shouldDeleteMissing = true,
                                indicator = SshEnvironment.createIndicatorWrapper(targetProgressIndicator),
                                dropAcl = true)
    } else {
      // Copies the file or folder to resultPath, skipping what the upload filter rejects and
      // reporting progress through a tracker built for this indicator.
      connectionBuilder.openFailSafeSftpChannel().use {
        it.uploadFileOrDir(file,
                           resultPath,
                           "",
                           sftpProgressTrackerFactory(targetProgressIndicator),
                           SshEnvironment.getSshUploadFileFilter(file, project),
                           true)
      }
    }
  }

  override fun download(relativePath: String, progressIndicator: ProgressIndicator) {
    val resultPath = resolveTargetPath(relativePath)
    val resolvedPath = localRoot.resolve(FileUtil.toSystemDependentName(relativePath))
    if (useRsync) {
      RSyncUtil.downloadFileOrFolderWithRSync(resolvedPath.normalize().toString(), resultPath, credentials, progressIndicator, null, null)
    } else{
      connectionBuilder.openFailSafeSftpChannel().use {
        it.downloadFileOrDir(resultPath, resolvedPath.toString())
      }
    }
  }

  /**
   * Returns the pair only when both shared paths are set; if either is null, the result is null.
   */
  fun getBatchPaths(): Pair<Path, String>? {
    return if(sharedLocalPath != null && sharedTargetPath != null){
      sharedLocalPath to sharedTargetPath
    }
    else null
  }

  /**
   * For localRoot "/home/u/proj", sharedLocalPath "/home/u/proj/out" and path "a.txt", the result
   * is "out/a.txt"; with no shared local path it throws IllegalStateException.
   */
  fun getRelativePath(path: String): String {
    if (sharedLocalPath == null) error("shared local path should be provided")
    return localRoot.relativize(sharedLocalPath).resolve(path).toString()
  }

  override fun toString(): String {
    return "NewSshVolume(localRoot=$localRoot,\ntargetRoot='$targetRoot')"
  }
}
