/*
 * Declares suspending file transfers between remote paths and local paths or streams, each
 * optionally reporting progress, plus a remote file size query.
 */
package com.jetbrains.gateway.ssh.deploy

import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Path

interface HostFileAccessor {
  suspend fun uploadFile(sourceFile: Path, remoteTarget: String, progressCallback: TransferProgressTracker? = null)
  suspend fun downloadFile(remotePath: String, localTarget: Path, progressCallback: TransferProgressTracker? = null)
  suspend fun downloadFileToLocalStream(remotePath: String, targetStream: OutputStream, progressCallback: TransferProgressTracker?)
  suspend fun uploadFileFromLocalStream(remoteTarget: String, sourceStream: InputStream, progressCallback: TransferProgressTracker?)
  /**
   * The size is nullable, so callers must handle a missing value.
   */
  suspend fun getFileSize(remotePath: String): Long?
}
