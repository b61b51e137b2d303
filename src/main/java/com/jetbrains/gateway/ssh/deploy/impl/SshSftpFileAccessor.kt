/*
 * Moves files between this machine and a remote host over SFTP, opening a fresh connection from
 * the stored credentials for each operation and closing the channel when that operation ends.
 * Stream-based transfers go through a local temp file: the stream is first copied to or from disk,
 * then the path-based upload or download runs, and the temp file is deleted in a finally block.
 * Upload progress reaches the caller's tracker through an adapter that forwards byte counts and
 * cancellation.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.SftpProgressTracker
import com.intellij.ssh.channels.SftpChannel
import com.intellij.ssh.connectionBuilder
import com.jetbrains.gateway.ssh.deploy.HostFileAccessor
import com.jetbrains.gateway.ssh.deploy.TransferProgressTracker
import com.jetbrains.gateway.ssh.dialogs.GatewaySshPasswordPrompt
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SshSftpFileAccessor(private val remoteCredentials: RemoteCredentials) : HostFileAccessor {

  override suspend fun uploadFile(sourceFile: Path, remoteTarget: String, progressCallback: TransferProgressTracker?) {
    withSftpChannel {
      assert(remoteTarget.startsWith("/")) { "SFTP API requires remote path to start with /" }
      // The leading slash is dropped and the rest is passed alongside an empty base, so
      // "/opt/app/x" is sent as "opt/app/x".
      it.uploadFileOrDir(sourceFile.toFile(), "", remoteTarget.substring(1), progressCallback?.let { p -> ProgressAdapter(p) }, null, false)
    }
  }

  override suspend fun downloadFile(remotePath: String, localTarget: Path, progressCallback: TransferProgressTracker?) {
    withSftpChannel { it.downloadFileOrDir(remotePath, localTarget.toString()) }
  }

  override suspend fun downloadFileToLocalStream(remotePath: String, targetStream: OutputStream, progressCallback: TransferProgressTracker?) {
    withContext(Dispatchers.IO) {
      val tempFile = FileUtilRt.createTempFile("sftptmp", null)
      try {
        downloadFile(remotePath, tempFile.toPath(), progressCallback)
        // The copy to the caller's stream starts only after the whole remote file is on local
        // disk.
        FileInputStream(tempFile).use { it.copyTo(targetStream) }
      } finally {
        tempFile.delete()
      }
    }
  }

  override suspend fun uploadFileFromLocalStream(remoteTarget: String, sourceStream: InputStream, progressCallback: TransferProgressTracker?) = withContext(Dispatchers.IO) {
    val tempFile = FileUtilRt.createTempFile("sftptmp", null)
    try {
      FileOutputStream(tempFile).use { sourceStream.copyTo(it) }
      uploadFile(tempFile.toPath(), remoteTarget, progressCallback)
    } finally {
      tempFile.delete()
    }
  }

  override suspend fun getFileSize(remotePath: String): Long? = withSftpChannel { it.file(remotePath).size() }

  /**
   * Runs on the IO dispatcher because connecting and transferring block; use closes the channel
   * even when block throws.
   */
  private suspend fun <T> withSftpChannel(block: suspend (SftpChannel) -> T): T = withContext(Dispatchers.IO) {
    remoteCredentials.connectionBuilder(passwordPrompt = GatewaySshPasswordPrompt()).openSftpChannel().use { block(it) }
  }

  /**
   * Bridges the caller's tracker to the SFTP library's progress callbacks.
   */
  private class ProgressAdapter(private val delegate: TransferProgressTracker) : SftpProgressTracker {
    override fun isCanceled(): Boolean = delegate.isCancelled
    /**
     * Per-file notices are ignored; only byte counts are forwarded.
     */
    override fun onFileCopied(file: File) {}
    override fun onBytesTransferred(count: Long) {
      delegate.updateProgress(count)
    }
  }
}
