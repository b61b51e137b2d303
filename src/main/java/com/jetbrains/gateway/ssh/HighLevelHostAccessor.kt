package com.jetbrains.gateway.ssh

import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.remote.RemoteCredentials
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.LoggingHostCommandExecutorWrapper
import com.jetbrains.gateway.ssh.deploy.impl.SshCommandExecutor

/**
 * Host operations the deploy flow needs, on top of plain command execution.
 */
interface HighLevelHostAccessor {
  val hostCommandExecutor: HostCommandExecutor

  suspend fun guessOs(): DeployTargetOS
  /**
   * Defaults to Any, so a file or a directory at the path both count as present.
   */
  suspend fun isPathPresentOnRemote(path: String, dirOrFile: FileSystemItem = FileSystemItem.Any): Boolean
  suspend fun listFilesAndDirsOnRemote(path: String, excludePattern: String? = null, maxDepth: Int = 1,
                                       dirOrFile: FileSystemItem = FileSystemItem.Any): List<String>
  suspend fun realpath(path: String): String
  suspend fun getHomeDir(): String
  suspend fun getEnv(): String
  suspend fun getAvailableSpace(resolvedPath: String): Long
  /**
   * Creates a directory unless a file is asked for.
   */
  suspend fun createPathOnRemote(path: String, dirOrFile: FileSystemItem = FileSystemItem.Directory)
  /**
   * Recursive and forced by default; pass false for either to be stricter.
   */
  suspend fun removePathOnRemote(path: String, recursive: Boolean = true, force: Boolean = true)
  suspend fun getProductCode(remoteIdePath: String): String
  suspend fun getHostIdeStatus(pathToIde: String, pathToProject: String, trace: Boolean = false): UnattendedHostStatus
  suspend fun getBackendPid(pathToIde: String, pathToProject: String): Long
  suspend fun isBackendHostProcessAlive(remoteProjectPath: String): Boolean
  suspend fun isBackendStatusProcessAlive(remoteProjectPath: String): Boolean
  suspend fun getJstackDump(remoteIdePath: String, pathToProject: String): String
  suspend fun killHostIde(pathToIde: String, pathToProject: String)
  suspend fun getInstalledIDEs(): List<InstalledIdeUIEx>
  suspend fun getInstalledIDEsWithProjects(): List<InstalledIdeWithProjects>
  suspend fun removeIde(idePath: String, linkToIde: String?)
  suspend fun getRecentProjects(): List<UnattendedHostStatus>
  suspend fun getOpenedProjects(): List<UnattendedHostStatus>
  /**
   * timeoutMs is in milliseconds and bounds the unpacking.
   */
  suspend fun expandArchive(pathToArchive: String, destinationDir: String, timeoutMs: Long)

  companion object {
    /** Connects with [credentials] and deploys the worker there if it is not yet present. */
    suspend fun create(credentials: RemoteCredentials, allowDialogs: Boolean = true): HighLevelHostAccessor {
      // Every command of the accessor goes through the logging wrapper; allowDialogs is handed to
      // the SSH executor.
      val executor = LoggingHostCommandExecutorWrapper(SshCommandExecutor(credentials, allowDialogs = allowDialogs))
      // A null from deploy becomes IllegalStateException naming the host, so this never returns
      // null.
      return GoWorkerDeployer.deploy(EmptyProgressIndicator(), executor) ?: error("Cannot deploy the worker to ${credentials.host}")
    }
  }
}
