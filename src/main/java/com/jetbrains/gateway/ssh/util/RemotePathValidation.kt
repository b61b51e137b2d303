/*
 * Checks a user-entered remote path and turns it into an absolute path that exists on the host.
 * Tilde forms are expanded against the remote home directory, and relative paths are rejected. The
 * existence check then runs over the executor. For IDE install paths, the default install
 * directory is accepted without that existence check.
 */
package com.jetbrains.gateway.ssh.util

import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.HighLevelHostAccessor

suspend fun validateRemotePath(path: String?, executor: HighLevelHostAccessor): PathValidationResult {
  val normalizedPath = path?.trim()

  // The existence check is applied to the expanded path, not to the path as the user typed it.
  return resolvePath(normalizedPath, executor)
    .flatMap { checkIfExists(this.path, executor) }
}

suspend fun validateIDEInstallPath(path: String?, executor: HighLevelHostAccessor): PathValidationResult {
  if (path.isNullOrBlank()) return PathValidationError(GatewayBundle.message("ssh.deploy.checkingDirectory.emptyPath"))
  // The default install directory is returned in its canonical form from getDefaultPath.
  return if (!IdeInstallDir.isDefaultPath(path, executor.getHomeDir())) {
    validateRemotePath(path, executor)
  } else ResolvedPath(IdeInstallDir.getDefaultPath(executor.getHomeDir()))
}

private suspend fun checkIfExists(path: String, executor: HighLevelHostAccessor): PathValidationResult {
  return if (executor.isPathPresentOnRemote(path)) {
    ResolvedPath(path)
  }
  else {
    PathValidationError(GatewayBundle.message("ssh.deploy.checkingDirectory.dirNotExists", path))
  }
}

suspend fun resolvePath(path: String?, executor: HighLevelHostAccessor): PathValidationResult {
  if (path.isNullOrBlank()) return PathValidationError(GatewayBundle.message("ssh.deploy.checkingDirectory.emptyPath"))
  val homePath = executor.getHomeDir()

  return when {
    path == "~" -> ResolvedPath(homePath)
    // With home "/home/u", the input "~/work/app" becomes "/home/u/work/app".
    path.startsWith("~/") -> ResolvedPath("$homePath/${path.substring(2)}")
    path.startsWith("/") -> ResolvedPath(path)
    else -> PathValidationError(GatewayBundle.message("ssh.path.should.start.with"))
  }
}
