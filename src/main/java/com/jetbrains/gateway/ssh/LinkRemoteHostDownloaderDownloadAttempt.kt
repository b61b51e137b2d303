package com.jetbrains.gateway.ssh

import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import java.net.URI

/**
 * Runs a single download attempt and returns its failure, or null on success
 */
internal class LinkRemoteHostDownloaderDownloadAttempt(
  private val downloader: LinkRemoteHostDownloader,
  private val executor: HostCommandExecutor,
  private val downloadLocation: String,
  private val downloadLink: URI,
  private val timeoutMs: Long,
) {
  /**
   * Any Throwable from downloadOnce is returned rather than thrown, so callers check for null
   * instead of catching.
   */
  suspend operator fun invoke(): Throwable? {
    return try {
      with(downloader) { executor.downloadOnce(downloadLocation, downloadLink, timeoutMs) }
      null
    }
    catch (t: Throwable) {
      t
    }
  }
}
