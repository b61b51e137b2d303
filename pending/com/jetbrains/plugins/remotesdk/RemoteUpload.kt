/*
 * Uploads a set of local files or directories to a remote host over SFTP, skipping the work when
 * the remote copy's build.txt already matches localVersion. The constructor wraps
 * doUploadFilesToRemote in a Task and picks its progress indicator, and upload() starts that task.
 * The worker opens one SFTP channel and checks whether any root needs an update. It then tries a
 * gzip tar that is untarred remotely, when a subclass enables this, and otherwise copies each path
 * one by one. The channel is closed in all cases. relativePathsMap and uploadOnSnapshot are read
 * only when the task runs, so set them before calling upload().
 */
package com.jetbrains.plugins.remotesdk

import com.google.common.base.Predicate
import com.intellij.diagnostic.PerformanceWatcher
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Progressive
import com.intellij.openapi.progress.StandardProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator
import com.intellij.openapi.progress.impl.ProgressManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.io.FileUtil
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.RemoteFile
import com.intellij.ssh.SshException
import com.intellij.ssh.channels.SftpChannel
import com.intellij.ssh.connectionBuilder
import com.intellij.util.io.Compressor.Tar
import com.jetbrains.plugins.remotesdk.transport.SshUtil
import com.jetbrains.plugins.webDeployment.config.ExcludedPath
import java.awt.Component
import java.io.File
import java.io.InputStreamReader
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

open class RemoteUpload(val credentials: RemoteCredentials,
                        val project: Project?,
                        val component: Component?,
                        @param:NlsContexts.ProgressTitle val title: String,
                        cancellable: Boolean,
                        isModal: Boolean,
                        private val pathsToUpload: Collection<String>,
                        private val remotePath: String
) {
  private val process : Task

  private val progressIndicator : StandardProgressIndicator
  /**
   * Maps a local path to a target path relative to the remote root; a null map or a missing key
   * means the path uploads with an empty target path.
   */
  var relativePathsMap: Map<String, String>? = null
  var uploadOnSnapshot = false

  init {
    this.process = createTask(project, title, cancellable, isModal, object : Progressive {
      override fun run(indicator: ProgressIndicator) {
        doUploadFilesToRemote(indicator, pathsToUpload, remotePath)
      }
    })
    // Only a Task.Backgroundable gets an indicator bound to the task; any other task gets an
    // EmptyProgressIndicator.
    this.progressIndicator = if (process is Task.Backgroundable) BackgroundableProcessIndicator(this.process)
    else EmptyProgressIndicator()
  }

  fun upload(): Future<*> {
    if (process is Task.Backgroundable) {
      return (ProgressManager.getInstance() as ProgressManagerImpl).runProcessWithProgressAsynchronously(process, progressIndicator, null)
    }
    else {
      // A non-backgroundable task runs on the common pool with a new EmptyProgressIndicator, not
      // the progressIndicator field.
      return CompletableFuture.runAsync { process.run(EmptyProgressIndicator()) }
    }
  }

  /**
   * Returns true once any root needs an update. A bare return inside the lambda leaves the whole
   * function at once, while return@any false only moves on to the next root. For example, local
   * "1.0" against remote "1.0" gives false, but local "1.0.SNAPSHOT" equal to remote gives true
   * when updateOnSnapshot is set. A missing directory, missing or empty build.txt, or any
   * exception also gives true.
   */
  private fun helpersUpdateNeeded(connection: SftpChannel,
                                  helpersRoots: Collection<String>,
                                  remoteHelpersRoot: String,
                                  updateOnSnapshot: Boolean): Boolean {
    val snapshot = PerformanceWatcher.takeSnapshot()
    val result = helpersRoots.any { path ->
      try {
        val helpersDir = connection.file(remoteHelpersRoot)
        if (!helpersDir.exists()) return true

        val singleFileTargetPath = relativePathsMap?.get(path)
        if (singleFileTargetPath != null) {
          val rfo = helpersDir.child(singleFileTargetPath)
          if (!rfo.exists()) return true
          // A mapped target that exists as a regular file counts as up to date, so the version
          // check is skipped for this root.
          if (!rfo.isDir) return@any false
        }

        val versionsFile = helpersDir.child("build.txt")
        if (!versionsFile.exists()) return true
        val versionString = versionsFile.inputStream().use {
          String(FileUtil.loadText(InputStreamReader(it), versionsFile.size().toInt()))
        }
        val localVersionString = localVersion
        LOG.info("Remote helpers version is $versionString, local helpers version is $localVersionString")
        if (versionString.isNotEmpty()) {
          return (localVersionString != versionString) ||
            (localVersionString.endsWith(".SNAPSHOT") && updateOnSnapshot)
        }
        return true
      }
      catch (e: Exception) {
        LOG.info("Failed to retrieve helpers version file", e)
        true
      }
    }
    snapshot.logResponsivenessSinceCreation("Helpers version check")
    return result
  }

  private fun doUploadFilesToRemote(indicator: ProgressIndicator, localHelpersRoots: Collection<String>, remoteHelpersRoot: String) {
    LOG.info("Uploading helpers from $localHelpersRoots to $remotePath")
    try {
      indicator.fraction = 0.0
      val connection = credentials.connectionBuilder().openSftpChannel()
      try {
        // When nothing needs updating, nothing is uploaded, but the outer finally still closes the
        // channel.
        if (!helpersUpdateNeeded(connection, localHelpersRoots, remoteHelpersRoot, uploadOnSnapshot)) return
        val snapshot = PerformanceWatcher.takeSnapshot()
        try {
          // uploadCompressedTar returns false on any failure, so a failed archive upload falls
          // back to copying each file.
          if (!helpersArchiveCopyEnabled() ||
              !uploadCompressedTar(localHelpersRoots, connection, remoteHelpersRoot)) {
            uploadPerFile(localHelpersRoots, connection, remoteHelpersRoot)
          }
          LOG.info("Helpers upload successfully completed")
        }
        finally {
          snapshot.logResponsivenessSinceCreation("Helpers uploaded")
        }
      }
      finally {
        connection.close()
      }
    }
    catch (e: SshException) {
      // Only SshException reaches onUploadError; other exceptions propagate out of the task's run.
      onUploadError(e)
    }
  }

  private fun uploadPerFile(pathsToUpload: Collection<String>, connection: SftpChannel, remoteHelpersRoot: String) {
    for (path in pathsToUpload) {
      val fileOrDir = File(path)
      val remoteTargetPath = relativePathsMap?.get(path) ?: ""
      connection.uploadFileOrDir(fileOrDir, remoteHelpersRoot, remoteTargetPath)
    }
  }

  protected open fun helpersArchiveCopyEnabled(): Boolean {
    return false
  }

  protected open fun getExcludedHelpersPaths(helpersPaths: Collection<String>): List<ExcludedPath> {
    return listOf()
  }

  protected open fun createFileFilter(): Predicate<String> {
    return RemoteUploadCreateFileFilterClosure
  }

  protected open fun onUploadError(e: SshException) {
    LOG.warn(e)
  }

  private fun uploadCompressedTar(
    pathsToUpload: Collection<String>,
    connection: SftpChannel,
    remoteArchiveDir: String
  ): Boolean {
    try {
      // The temporary archive is deleted in the finally block whether or not the upload and untar
      // succeed.
      val tarFile = FileUtil.createTempFile("helpers.", ".tar.gz")
      try {
        val f = createFileFilter()
        Tar(tarFile, Tar.Compression.GZIP).use { tar ->
          tar.addFile("build.txt", localVersion.toByteArray())
          // The filter is set before any directory is added, so it applies to every entry added
          // after it.
          tar.filter { entryName, _ -> applyFilter(f, entryName) }
          for (path in pathsToUpload) {
            tar.addDirectory(File(path))
          }
        }
        uploadFiles(connection, arrayListOf(tarFile), remoteArchiveDir)
        // The archive is untarred over SSH into the same remote directory it was uploaded to.
        SshUtil.untar(credentials, RemoteFile(remoteArchiveDir, tarFile.name).path, remoteArchiveDir)
      }
      finally {
        tarFile.delete()
      }
    }
    catch (ex: Exception) {
      LOG.error("Couldn't upload helpers", ex)
      return false
    }
    return true
  }

  // an entry passes only if the filter accepts it and every parent directory of it
  private fun applyFilter(filter: Predicate<String>, entryName: String): Boolean {
    // For "a/b/c" the filter is asked about "a", then "a/b", then "a/b/c"; the first rejection
    // returns false.
    var p = -1
    while (true) {
      p = entryName.indexOf('/', p + 1)
      if (p < 0) return filter.apply(entryName)
      if (!filter.apply(entryName.substring(0, p))) return false
    }
  }

  private fun uploadFiles(connection: SftpChannel, files: ArrayList<File>, remoteHelpersRoot: String) {
    for (file in files) {
      connection.uploadFileOrDir(file, remoteHelpersRoot, file.getName())
    }
  }
}
