/*
 * Supplies a backend archive to a remote host by uploading a local tar.gz over the executor's file
 * accessor rather than fetching it on the host. Before any bytes move, it checks that the host has
 * tar, that the target path is absolute, and that there is enough free space; each failed check
 * throws IllegalStateException. Transfer progress is reported through a sub-progress of the
 * caller's indicator.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.remoteDev.util.createSubProgress
import com.intellij.util.io.DigestUtil
import com.intellij.util.io.size
import com.jetbrains.gateway.ssh.deploy.hasTar
import java.nio.file.Path
import java.security.MessageDigest
import kotlin.io.path.name

class SftpRemoteHostDownloader(
  private val localTarGzPath: Path
) : RemoteHostBackendDownloader {

  override val downloadHash: String get() {
    val digest = MessageDigest.getInstance("SHA-256")
    DigestUtil.updateContentHash(digest, localTarGzPath)
    // The hash is recomputed on every access by reading the whole archive; e.g. "backend.tar.gz"
    // gives the first 13 characters of the digest string, then "_backend".
    return "%s_%s".format(byteArrayToHex(digest.digest()).substring(0, 13), localTarGzPath.name.replace(".tar.gz", ""))
  }

  override suspend fun downloadTarGzOnRemote(progressIndicator: ProgressIndicator,
                                             remoteCommandsExecutor: HighLevelHostAccessor,
                                             remoteTarGzLocation: String,
                                             availableSpace: Long)
  {
    val remoteCredentials = remoteCommandsExecutor.hostCommandExecutor
    check(remoteCredentials.hasTar()) { "Remote host should have \"tar\" binary to unpack archive" }
    check(remoteTarGzLocation.startsWith("/")) { "Download location should start with '/'. Download location: '$remoteTarGzLocation'" }
    val fileSize = localTarGzPath.size()
    // Free space must be strictly more than four times the archive size: a 500 MB archive needs
    // over 2000 MB, and exactly 2000 MB fails.
    check(availableSpace > 4 * fileSize) { "Not enough space to upload IDE backend" }
    val subProgress = progressIndicator.createSubProgress(1.0)
    val uploadProgressIndicator = TransferProgressAdapter(subProgress, fileSize)
    // The upload writes straight to the given remote path.
    remoteCredentials.fileAccessor.uploadFile(localTarGzPath, remoteTarGzLocation, uploadProgressIndicator)
  }

  override fun toString(): String = "UploadDownloader($localTarGzPath)"
}
