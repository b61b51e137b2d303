/*
 * Defines size constants and a splitter that separates a remote tar.gz path into its parent
 * directory and file name.
 */
@file:JvmName("RemoteHostBackendDownloaderKt")

package com.jetbrains.gateway.ssh

const val Gigabyte = 1024L * 1024 * 1024

private const val TarGzMultiplier = 4

/**
 * 4 GiB, i.e. 4 * 1024^3 = 4294967296 bytes.
 */
const val RequiredFreeSpace = TarGzMultiplier * Gigabyte

/**
 * @return parent dir and filename of the given path
 */
fun splitToParentAndFilename(remoteTarGzPath: String): Pair<String, String> {
  // Backslashes become slashes first, so "\opt\a.tar.gz" splits into "/opt" and "a.tar.gz".
  val processedPath = remoteTarGzPath.replace('\\', '/')
  check(processedPath.startsWith("/")) { "path should start with '/'. path: '$remoteTarGzPath'" }
  val delimiterIdx = processedPath.lastIndexOf('/')
  check(!(delimiterIdx == -1 || delimiterIdx == processedPath.length - 1)) { "Failed to get parent dir for path: '$remoteTarGzPath'" }
  // A file directly under the root, such as "/a.tar.gz", yields parent "/", while a trailing slash
  // fails the check above.
  val parentPart = if (delimiterIdx == 0) "/" else processedPath.substring(0, delimiterIdx)
  val filenamePart = processedPath.substring(delimiterIdx + 1)
  return parentPart to filenamePart
}
