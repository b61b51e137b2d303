/*
 * Finds a prebuilt remote-dev-worker binary that matches the remote host's OS and architecture,
 * uploads it over SFTP to a cache directory under the remote home, and returns a
 * GoHighLevelHostAccessor for it. The remote filename carries the SHA-256 of the local binary, so
 * an identical binary already on the host is reused without uploading. deploy wraps deployImpl and
 * turns any non-cancellation failure into a DeployException with a composed message. deployImpl
 * chooses the source directory, uploads to a temporary name, checks its size, renames it and sets
 * permissions. It then runs the same presence check it used before the upload, to confirm the
 * result.
 */
package com.jetbrains.gateway.ssh

import com.intellij.ide.plugins.PluginManager
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.Futures
import com.intellij.util.PlatformUtils
import com.intellij.util.io.DigestUtil
import com.intellij.util.io.exists
import com.intellij.util.io.isDirectory
import com.intellij.util.io.size
import com.jetbrains.gateway.GatewayBundle.message
import com.jetbrains.gateway.ssh.deploy.DeployErrorProcessor
import com.jetbrains.gateway.ssh.deploy.DeployException
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.LoggingHostCommandExecutorWrapper
import com.jetbrains.gateway.ssh.deploy.ShellAwareHostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.executeAndWait
import com.jetbrains.gateway.ssh.deploy.executeAssertSuccess
import com.jetbrains.gateway.ssh.deploy.getFullStderr
import com.jetbrains.gateway.ssh.deploy.getFullStdout
import com.jetbrains.gateway.ssh.deploy.guessOs
import com.jetbrains.gateway.ssh.deploy.homeDir
import com.jetbrains.gateway.ssh.deploy.impl.ShellAwareCommandExecutorWrapper
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.intellij.build.dependencies.BuildDependenciesManualRunOnly
import org.jetbrains.intellij.build.dependencies.RemoteDevelopmentDependenciesDownloader

object GoWorkerDeployer {
  private val logger: Logger get() = thisLogger()

  /**
   * getPluginDir reads this property in standalone Gateway; when it is set, it overrides the
   * plugin directory that is otherwise derived from PathManager.
   */
  const val pluginPathSystemProperty = "com.jetbrains.gateway.plugin.path.for.remote.dev.workers"

  /**
   * Passes a GoWorkerDeployerDeployAction, built from the same indicator and executor, to
   * DeployErrorProcessor under the worker-binary label.
   */
  internal suspend fun deployWithUserVisibleError(progressIndicator: ProgressIndicator, executor: LoggingHostCommandExecutorWrapper): GoHighLevelHostAccessor? {
    return DeployErrorProcessor.doDeployActionWithUserVisibleError(
      message("ssh.deploy.worker.binary"),
      executor,
      GoWorkerDeployerDeployAction(progressIndicator, executor))
  }

  /**
   * Both DeployException and other throwables are rewrapped with the "failed command" message
   * composed onto the cause, and an empty fixer list is attached because fixers is null.
   */
  internal suspend fun deploy(progressIndicator: ProgressIndicator, executor: HostCommandExecutor): GoHighLevelHostAccessor? {
    val newError = message("ssh.deploy.failed.command", message("ssh.deploy.worker.binary"))
    val fixers = null
    try {
      return deployImpl(progressIndicator, executor)
    }
    catch (e: DeployException) {
      throw DeployException(DeployException.composeErrorMessages(e, newError), e, fixers ?: emptyList())
    }
    catch (e: Throwable) {
      // Cancellation is rethrown unchanged so that it reaches the caller as cancellation and is
      // not reported as a deploy failure.
      if (Futures.isCancellation(e)) {
        throw e
      }

      throw DeployException(DeployException.composeErrorMessages(e, newError), e, fixers ?: emptyList())
    }
  }

  private suspend fun deployImpl(progressIndicator: ProgressIndicator, executor: HostCommandExecutor): GoHighLevelHostAccessor {
    progressIndicator.text = message("ssh.deploy.uploading.worker.binary")

    val os = executor.guessOs()
    val start = System.nanoTime()
    // Called in the log lines below to report milliseconds since start.
    val elapsedMs = GoWorkerDeployerElapsedMs(start)

    // shared with the IO-dispatched readers below
    val binary = AtomicReference<Path?>()
    // When running from sources, the locally built bin directory is tried first, and the
    // downloaded dependencies are used only if it has no matching binary. A null from the chosen
    // lookup ends the deploy with a DeployException that names the OS.
    binary.set((if (PluginManagerCore.isRunningFromSources()) {
      logger.info("Running from sources, will try use locally built binary if present")

      getBinary(locallyBuiltDir(), os) ?: getBinary(downloadedDependencyDir(), os)
    }
                  else {
                    getBinary(installedDir(), os)
                  })?.toAbsolutePath() ?: throw DeployException(message("ssh.deploy.no.worker.for.os", os)))
    logger.info("Using remote dev worker binary from '${binary.get()}'")

    // The hash is computed on the IO dispatcher, so a changed binary lands at a new remote path
    // while an unchanged one maps to the same path.
    val uploadHash = DigestUtil.sha256Hex(withContext(Dispatchers.IO, GoWorkerDeployerReadBinaryBytes(binary)))
    val targetDir = "${executor.homeDir()}/.cache/JetBrains/RemoteDev/remote-dev-worker"
    val targetPath = "${targetDir}/remote-dev-worker_${uploadHash}"

    // The fast path: if the hashed file already exists and is executable, nothing is uploaded.
    getIfAlreadyCorrectlyUploaded(executor, targetPath)?.let {
      logger.info("Finished remote dev worker presence check in ${elapsedMs()}ms, found at '$targetPath'")
      return it
    }

    logger.info("Remote dev worker at '$targetPath' is not uploaded and executable yet, uploading via SFTP")

    // The nanoTime suffix keeps concurrent or interrupted uploads from sharing a name, and the
    // final name appears only through the mv after verification.
    val tmpFilename = "remote-dev-worker_${uploadHash}.${System.nanoTime()}.tmp"
    // Progress is scaled to the local file size.
    val sftpProgressTracker = TransferProgressAdapter(progressIndicator, binary.get()!!.size())

    val tmpPath = "${targetDir}/${tmpFilename}"
    // The cache directory may not exist on a first deploy, and -p makes this step succeed when it
    // already exists.
    executor.executeAssertSuccess("mkdir", "-p", targetDir)
    executor.fileAccessor.uploadFile(binary.get()!!, tmpPath, sftpProgressTracker)

    logger.info("Upload to '$tmpPath' completed, verifying")

    // A truncated transfer shows up here as a size mismatch, and the temp file is then never moved
    // into place.
    val localSize = withContext(Dispatchers.IO, GoWorkerDeployerLocalBinarySize(binary))
    val remoteSize = executor.fileAccessor.getFileSize(tmpPath)
    if (remoteSize != localSize) {
      logger.warn("Size mismatch: local binary size is $localSize bytes, uploaded is $remoteSize bytes.")
      throw DeployException(message("ssh.deploy.worker.size.mismatch", localSize, remoteSize))
    } else {
      logger.info("Uploaded file '$tmpPath' size matched expected size of '${binary.get()}'")
    }

    executor.executeAssertSuccess("mv", "-v", tmpPath, targetPath)
    logger.info("Moved successfully: '$tmpPath' -> '$targetPath'")
    // Windows gets no chmod; every other OS kind gets 755 so the worker can be run.
    if (os.osKind != DeployTargetOS.OSKind.Windows) {
      logger.info("Making worker executable")
      executor.executeAssertSuccess("chmod", "755", targetPath)
      logger.info("Permissions for '$targetPath' set as 755")
    }

    // If the file is still not a regular executable file after the move, the deploy fails with the
    // "got eaten" message.
    getIfAlreadyCorrectlyUploaded(executor, targetPath)?.let {
      logger.info("Successfully finished uploading remote dev worker in ${elapsedMs()}ms to '$targetPath'")
      return it
    }

    throw DeployException(message("ssh.deploy.worker.upload.got.eaten", targetPath))
  }

  /**
   * Maps the OS to a file name under goBinariesRoot. For example, Linux X86_64 becomes
   * remote-dev-worker-linux-amd64 and Windows ARM_64 becomes remote-dev-worker-windows-arm64.exe.
   * Any other architecture or OS kind, or a file that does not exist, yields null.
   */
  private fun getBinary(goBinariesRoot: Path, os: DeployTargetOS): Path? {
    val deployArch = when (os.osArch) {
      DeployTargetOS.OSArch.X86_64 -> "amd64"
      DeployTargetOS.OSArch.ARM_64 -> "arm64"
      else -> return null
    }
    val deployOs = when (os.osKind) {
      DeployTargetOS.OSKind.Linux -> "linux-$deployArch"
      DeployTargetOS.OSKind.MacOs -> "darwin-$deployArch"
      DeployTargetOS.OSKind.Windows -> "windows-$deployArch.exe"
      else -> return null
    }
    val binary = goBinariesRoot.resolve("remote-dev-worker-$deployOs")
    return if (binary.exists()) binary else null
  }

  /**
   * Walks up from the working directory until it finds the ultimate main .iml, either in the
   * current directory or in its "ultimate" child, and in the second case it descends into that
   * child. Reaching the filesystem root raises an IllegalStateException. The result is
   * <root>/remote-dev/remote-dev-worker/bin.
   */
  private fun locallyBuiltDir(): Path {
    var repositoryRoot = Path.of("").toAbsolutePath()
    while (repositoryRoot.parent != null) {
      val mainIml = repositoryRoot.resolve("intellij.idea.ultimate.main.iml")
      if (mainIml.exists()) { break }
      val riderMainIml = repositoryRoot.resolve("ultimate").resolve("intellij.idea.ultimate.main.iml")
      if (riderMainIml.exists()) {
        repositoryRoot = repositoryRoot.resolve("ultimate")
        break
      }
      repositoryRoot = repositoryRoot.parent
    }
    if (repositoryRoot.parent == null) {
      error("Couldn't find ultimate base directory from starting point of '${Path.of("").toAbsolutePath()}'")
    }

    return repositoryRoot.resolve("remote-dev").resolve("remote-dev-worker").resolve("bin")
  }

  /**
   * Throws IllegalArgumentException unless running from sources, then returns the directory
   * produced by the build-dependencies downloader for the community root found from the working
   * directory.
   */
  private fun downloadedDependencyDir(): Path {
    require(PluginManagerCore.isRunningFromSources()) {
      "Downloading is only allowed when running from sources."
    }
    val communityRoot = BuildDependenciesManualRunOnly.getCommunityRootFromWorkingDirectory()
    return RemoteDevelopmentDependenciesDownloader.downloadAndExtractBinaries(communityRoot)
  }

  /**
   * Returns <pluginDir>/lib/remote-dev-workers, and fails with IllegalStateException if either
   * directory is missing.
   */
  private fun installedDir(): Path {

    val pluginDir = getPluginDir()
    check(pluginDir.isDirectory()) {"Directory `$pluginDir` does not exist"}
    logger.info("Resolved plugin path as `$pluginDir`, trying to find remote-dev-workers dir")

    val workersDir = pluginDir.resolve("lib").resolve("remote-dev-workers")
    check(workersDir.isDirectory()) {"Directory `$workersDir` does not exist"}
    logger.info("Resolved workers dir as `$workersDir`")

    return workersDir
  }

  /**
   * Standalone Gateway uses the system property if it is set, otherwise the parent of the lib
   * path. Otherwise the path comes from the plugin that owns this class.
   */
  private fun getPluginDir(): Path {
    return if (PlatformUtils.isGateway()) {
      logger.info("Standalone GTW, trying to find our plugin path")
      val pluginPathPropertyValue = System.getProperty(pluginPathSystemProperty)

      if (pluginPathPropertyValue != null) {
        logger.info("$pluginPathSystemProperty is set to `$pluginPathPropertyValue` (probably launched from IDE), using it")
        Path.of(pluginPathPropertyValue)
      }
      else {
        val libPath = PathManager.getLibPath()
        logger.info("$pluginPathSystemProperty is not set (probably launched standalone), using parent of PathManager.getLibPath=$libPath")
        Path.of(libPath).parent
      }
    } else {
      logger.info("Non-standalone GTW, trying to find our pluginPath")
      val plugin = PluginManager.getPluginByClass(javaClass)
      // A missing owning plugin raises IllegalArgumentException.
      require(plugin != null)
      plugin.pluginPath
    }
  }

  /**
   * Both test -f and test -x must exit 0 for a hit. The executor is reused if it is already
   * shell-aware, otherwise it is wrapped.
   */
  private suspend fun getIfAlreadyCorrectlyUploaded(executor: HostCommandExecutor, remotePath: String): GoHighLevelHostAccessor? {
    if (executor.executeAndWait("test", "-f", remotePath).exitCode == 0 && executor.executeAndWait("test", "-x", remotePath).exitCode == 0) {
      logger.info("Remote dev worker '$remotePath' is already uploaded and executable")
      return GoHighLevelHostAccessor(remotePath, executor as? ShellAwareHostCommandExecutor ?: ShellAwareCommandExecutorWrapper(executor))
    }

    // try to get some info why this doesn't exist
    val workerPath = remotePath.substringBeforeLast("/")
    // Only diagnostic: for a path ending in /remote-dev-worker/remote-dev-worker_<hash>, this
    // lists the .../remote-dev-worker directory for the log, and its exit code does not affect the
    // null result.
    val dirContentsResult = executor.executeAndWait("ls", "-la", workerPath)
    val (exitCode, stdout, stderr) = Triple(dirContentsResult.exitCode, dirContentsResult.getFullStdout(), dirContentsResult.getFullStderr())
    logger.info("Remote dev worker is not yet uploaded and executable at path '$remotePath', directory listing (exit code $exitCode: stdout=$stdout, stderr=$stderr")

    return null
  }
}
