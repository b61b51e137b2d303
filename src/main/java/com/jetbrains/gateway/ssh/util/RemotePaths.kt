/*
 * Builds remote IDE log and system directory paths, the local client log path and the launcher
 * script path. It also lists remote directory entries once the requested path passes validation.
 * The log path builders nest: getLogFilePath wraps getLogsDirPath, which wraps ideSystemDir. The
 * suspend overload of getLogsDirPath first fetches the product code and home directory over the
 * executor.
 */
package com.jetbrains.gateway.ssh.util

import com.intellij.openapi.application.PathManager
import com.jetbrains.gateway.ssh.FileSystemItem
import com.jetbrains.gateway.ssh.HighLevelHostAccessor

fun getLogFilePath(homeDir: String, remoteProjectPath: String, productCode: String): String {
  return "${getLogsDirPath(homeDir, remoteProjectPath, productCode)}/idea.log"
}

private fun ideSystemDir(homeDir: String, remoteProjectPath: String, productCode: String): String {
  // Each slash becomes an underscore, so "/home/u/proj" becomes "_home_u_proj". This flattens the
  // project path into one directory name.
  val hashedProjectPath = remoteProjectPath.replace("/", "_")
  return "$homeDir/.cache/JetBrains/RemoteDev-$productCode/$hashedProjectPath"
}

fun getLogsDirPath(homeDir: String, remoteProjectPath: String, productCode: String): String {
  return "${ideSystemDir(homeDir, remoteProjectPath, productCode)}/log"
}

fun getDefaultClientLogPath(buildNumber: String): String {
  return PathManager.getDefaultLogPathFor("JetBrainsClient$buildNumber")
}

suspend fun getLogsDirPath(remoteCommandsExecutor: HighLevelHostAccessor, remoteIdePath: String, remoteProjectPath: String): String {
  // Two remote calls, for the product code and the home directory, come before the purely
  // string-based overload.
  val productCode = remoteCommandsExecutor.getProductCode(remoteIdePath)
  val userHome = remoteCommandsExecutor.getHomeDir()
  return getLogsDirPath(userHome, remoteProjectPath, productCode)
}

suspend fun listFilesAndDirsOnRemote(
    path: String?,
    excludePattern: String?,
    maxDepth: Int = 1,
    dirOrFile: FileSystemItem = FileSystemItem.Any,
    executor: HighLevelHostAccessor): List<String> {
    val normalizedPath = path?.trim()
    // This validation also checks existence, so a missing directory yields no listing rather than
    // a remote error.
    val resolvedPath = validateRemotePath(normalizedPath, executor)

    // Empty, blank, relative and nonexistent paths all produce an empty list.
    if (resolvedPath !is ResolvedPath) return listOf()

    return listFilesAndDirs(resolvedPath.path, excludePattern, maxDepth, dirOrFile, executor)
}

private suspend fun listFilesAndDirs(
    path: String,
    excludePattern: String?,
    maxDepth: Int,
    dirOrFile: FileSystemItem,
    executor: HighLevelHostAccessor
): List<String> {
    return executor.listFilesAndDirsOnRemote(path, excludePattern, maxDepth, dirOrFile)
}

/**
 * A trailing slash is dropped first, so "/opt/ide/" gives "/opt/ide/bin/remote-dev-server.sh" with
 * no double slash.
 */
fun getPathToLauncher(pathToIde: String) = "${pathToIde.trimEnd('/')}/bin/remote-dev-server.sh"
