package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.execution.Platform
import com.intellij.execution.target.HostPort
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironment.DownloadRoot
import com.intellij.execution.target.TargetEnvironment.LocalPortBinding
import com.intellij.execution.target.TargetEnvironment.TargetPath
import com.intellij.execution.target.TargetEnvironment.TargetPortBinding
import com.intellij.execution.target.TargetEnvironment.UploadRoot
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.TargetPlatform
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.ssh.ConnectionBuilder
import com.intellij.ssh.SftpProgressTracker
import com.intellij.ssh.channels.SftpChannel
import com.intellij.ssh.connectionBuilder
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import java.io.File
import java.nio.file.Path
import java.nio.file.Paths
import java.util.UUID

/**
 * What a run asks of an SSH target: the folders to upload and download, the ports to bind and the
 * remote folders and ports whose values are known only once the environment is prepared.
 * [prepareEnvironment] connects and builds the [SshEnvironment].
 */
class SshRemoteEnvironmentRequest @JvmOverloads constructor(
  private val project: Project?,
  val configuration: SshTargetEnvironmentConfigurationBase,
  val targetPlatform: TargetPlatform = TargetPlatform(Platform.UNIX)
) : TargetEnvironmentRequest {
  val uploadVolumes: MutableSet<UploadRoot> = LinkedHashSet()
  val downloadVolumes: MutableSet<DownloadRoot> = LinkedHashSet()
  val targetPortBindings: MutableSet<TargetPortBinding> = LinkedHashSet()
  val localPortBindings: MutableSet<LocalPortBinding> = LinkedHashSet()

  /** Upload roots whose files are already on the target at their persistent path (deployment mappings). */
  val publishedVolumes: MutableSet<UploadRoot> = LinkedHashSet()

  val connectionBuilderPromise: AsyncPromise<ConnectionBuilder> = AsyncPromise()

  /** Remote folders asked for by path; each promise gets the folder as created. */
  val uploadRootPromises: MutableMap<String, AsyncPromise<String>> = LinkedHashMap()

  /** Target ports asked for; each promise gets the local port that reaches it. */
  val portPromises: MutableMap<Int, AsyncPromise<Int>> = LinkedHashMap()

  /** Local ports asked for; each promise gets the target host and port that reach it. */
  val localPortPromises: MutableMap<Int, AsyncPromise<HostPort>> = LinkedHashMap()

  /** The local folder is already at remoteRoot on the target, so it is used there as it is. */
  fun addPublishedVolume(localPath: Path, remoteRoot: String) {
    val root = UploadRoot(localPath, TargetPath.Persistent(remoteRoot))
    uploadVolumes.add(root)
    publishedVolumes.add(root)
  }

  /** The remote folder at the path, created when the environment is prepared. */
  fun createUploadRoot(remoteRootPath: String): Promise<String> = uploadRootPromises.getOrPut(remoteRootPath) { AsyncPromise() }

  /** The local port that reaches the target port, known once the environment is prepared. */
  fun bindTargetPort(targetPort: Int): Promise<Int> = portPromises.getOrPut(targetPort) { AsyncPromise() }

  /** The target host and port that reach the local port, known once the environment is prepared. */
  fun bindLocalPort(localPort: Int): Promise<HostPort> = localPortPromises.getOrPut(localPort) { AsyncPromise() }

  override fun prepareEnvironment(progressIndicator: TargetProgressIndicator): TargetEnvironment {
    val sshConfiguration = configuration.asSshConfiguration(project)
    val credentials = configuration.findRemoteCredentials(project)
                      ?: throw IllegalStateException("The SSH configuration of the target cannot be found")
    val connectionBuilder = credentials.connectionBuilder(project)
    return SshEnvironment.create(sshConfiguration, this, connectionBuilder, credentials, progressIndicator, project)
  }
}

/**
 * The remote folder for a volume: the given path (created when missing), or else a new folder named
 * by the prefix under the target's temporary folder. Returns the folder's path.
 */
internal fun createRemoteDirectory(connectionBuilder: ConnectionBuilder,
                                   platform: Platform,
                                   configuration: SshTargetEnvironmentConfiguration,
                                   remoteRootPath: String?,
                                   prefix: String?): String {
  connectionBuilder.openFailSafeSftpChannel().use { sftp ->
    val path = remoteRootPath
               ?: ("/tmp" + platform.fileSeparator + (prefix ?: "intellij-target-") + UUID.randomUUID().toString().substring(0, 8))
    createTargetDirIfNotExists(path, sftp)
    return path
  }
}

/**
 * Creates the remote folder and its missing parents.
 */
internal fun createTargetDirIfNotExists(targetDirectory: String, sftpChannel: SftpChannel) {
  var current = if (targetDirectory.startsWith("/")) "" else "."
  for (part in targetDirectory.split('/').filter { it.isNotEmpty() }) {
    current += "/$part"
    val file = sftpChannel.file(current)
    if (!file.exists()) file.mkdir()
  }
}

/**
 * SFTP progress for a target's progress indicator: each copied file is shown as the detail line,
 * and a cancelled indicator stops the transfer.
 */
internal fun makeSftpProgressTrackerFactory(): (TargetProgressIndicator) -> SftpProgressTracker = { indicator ->
  object : SftpProgressTracker {
    override fun isCanceled(): Boolean = indicator.isCanceled

    override fun onFileCopied(file: File) {
      indicator.details = file.path
    }

    override fun onBytesTransferred(count: Long) {}
  }
}

/**
 * Uploads the local path under finalRemoteRootPath and mirrors its full local path there. On a
 * Unix target, "/home/u/x" returns "<root>/home/u/x".
 */
private fun uploadToServer(
  connectionBuilder: ConnectionBuilder,
  targetPlatform: Platform,
  finalRemoteRootPath: String,
  localPath: String
): String {
  val path = Paths.get(localPath)
  val relativeRemotePath = path.toRelativeRemotePath(targetPlatform)
  connectionBuilder.openFailSafeSftpChannel().use {
    it.uploadFileOrDir(File(localPath), finalRemoteRootPath, relativeRemotePath)
  }
  return finalRemoteRootPath + targetPlatform.fileSeparator + relativeRemotePath
}

private fun downloadFromServer(
  connectionBuilder: ConnectionBuilder,
  targetPlatform: Platform,
  finalRemoteRootPath: String,
  rootRelativePath: String
): String {
  // The temporary directory is deleted on JVM exit.
  var localPath = FileUtil.createTempDirectory("ssh-target-download", null, true).toPath()
  val targetPath = finalRemoteRootPath + targetPlatform.fileSeparator + rootRelativePath
  return connectionBuilder.openFailSafeSftpChannel().use {
    it.downloadFileOrDir(targetPath, localPath.resolve(FileUtil.toSystemDependentName(rootRelativePath)).toString())
    val remoteFile = it.file(targetPath)
    // A directory download returns the temporary directory. A file download returns that directory
    // plus the remote file name.
    localPath = if (remoteFile.isDir()) {
      localPath
    } else {
      localPath.resolve(remoteFile.name())
    }
    localPath.toString()
  }
}

/**
 * Joins only the name elements, so the root ("/" or a drive such as "C:\") is dropped.
 */
private fun Path.toRelativeRemotePath(platform: Platform): String {
  return joinToString(separator = platform.fileSeparator.toString())
}
