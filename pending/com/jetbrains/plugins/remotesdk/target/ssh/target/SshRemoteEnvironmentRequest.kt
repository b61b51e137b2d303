package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.execution.Platform
import com.intellij.openapi.util.io.FileUtil
import com.intellij.ssh.ConnectionBuilder
import java.io.File
import java.nio.file.Path
import java.nio.file.Paths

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
