/*
 * Defines the contract for downloading a backend tar.gz onto the remote host through a
 * HighLevelHostAccessor, and exposes a downloadHash.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.progress.ProgressIndicator

interface RemoteHostBackendDownloader {
  /**
   * Formats each byte as two lowercase hex digits; for example, bytes 0x0A and 0xFF give "0aff".
   */
  fun byteArrayToHex(a: ByteArray): String {
    val sb = StringBuilder(a.size * 2)
    for (b in a)
      sb.append(String.format("%02x", b))
    return sb.toString()
  }

  val downloadHash: String

  suspend fun downloadTarGzOnRemote(progressIndicator: ProgressIndicator,
                                    remoteCommandsExecutor: HighLevelHostAccessor,
                                    remoteTarGzLocation: String,
                                    availableSpace: Long)
}
