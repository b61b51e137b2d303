/*
 * Downloads an IDE backend tar.gz archive from a fixed URI onto a remote host by running curl or
 * wget there through a HostCommandExecutor. downloadTarGzOnRemote checks for the needed binaries
 * and an absolute target path, asks the server for the archive size with a header-only request,
 * and needs more than four times that much free space before it calls downloadFile. downloadFile
 * repeats single attempts up to three times, and downloadHash gives a name derived from the link.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.checkRemoteDependencies
import com.jetbrains.gateway.ssh.deploy.executeAssertSuccess
import com.jetbrains.gateway.ssh.deploy.executeAssertSuccessAndGetStdoutLines
import com.jetbrains.gateway.ssh.deploy.hasCurl
import com.jetbrains.gateway.ssh.deploy.hasWget
import java.net.URI
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

class LinkRemoteHostDownloader(private val downloadLink: URI) : RemoteHostBackendDownloader {
  /**
   * Joins the first 13 characters of byteArrayToHex over the SHA-256 of the ASCII URI, an
   * underscore, and the last "/" segment with ".tar.gz" removed, so a link ending in
   * "backend-1.tar.gz" yields "<13 chars>_backend-1"; a link ending in "/" leaves the part after
   * the underscore empty.
   */
  override val downloadHash: String
    get() {
      val digestMethod = MessageDigest.getInstance("SHA-256")
      val stringUri = downloadLink.toASCIIString()
      val digest = digestMethod.digest(stringUri.encodeToByteArray())

      val lastPathComponent = stringUri.split("/").last()
      val hashPrefix = byteArrayToHex(digest).substring(0, 13)
      return "${hashPrefix}_${lastPathComponent.replace(".tar.gz", "")}"
    }

  override suspend fun downloadTarGzOnRemote(
    progressIndicator: ProgressIndicator,
    remoteCommandsExecutor: HighLevelHostAccessor,
    remoteTarGzLocation: String,
    availableSpace: Long,
  ) {
    val remoteCredentials = remoteCommandsExecutor.hostCommandExecutor

    // A failed check throws IllegalStateException with the given message, so no download is tried.
    check(remoteCredentials.checkRemoteDependencies()) {
      """Remote host should have ("curl" or "wget") and "tar" binaries"""
    }
    check(remoteTarGzLocation.startsWith("/")) {
      "Download location should start with '/'. Download location: '${remoteTarGzLocation}'"
    }

    val tarGzSize = remoteCredentials.getContentLength(downloadLink)
    // The comparison is strict: a 500 MB archive needs more than 2000 MB free, and an unknown size
    // falls back to 1 GB, so more than 4 GB is needed.
    check(availableSpace > 4 * tarGzSize) {
      "Not enough space to download IDE backend. Required space: ${4 * tarGzSize}"
    }

    remoteCredentials.downloadFile(
      progressIndicator,
      downloadLink,
      remoteTarGzLocation
    )
  }

  /**
   * The default timeout is 600000 ms, ten minutes per attempt.
   */
  internal suspend fun HostCommandExecutor.downloadFile(
    progressIndicator: ProgressIndicator,
    downloadLink: URI,
    downloadLocation: String,
    timeoutMs: Long = 1000 * 60 * 10,
  ) {
    RemoteCredentialsEx.logger.info("Downloading $downloadLink on $host")

    check(checkRemoteDependencies()) {
      """Remote host should have ("curl" or "wget") binaries"""
    }

    val stopProgressUpdate = AtomicBoolean(false)

    progressIndicator.isIndeterminate = true

    // Performs one download attempt and returns the failure, or null on success
    val downloadOrException = LinkRemoteHostDownloaderDownloadAttempt(this@LinkRemoteHostDownloader, this, downloadLocation, downloadLink, timeoutMs)

    try {
      val retryCount = 3
      // A null result returns at once; a ControlFlowException is rethrown on any attempt; other
      // failures are retried, and the third one is thrown. Cancellation is checked before each
      // attempt.
      for (attempt in 1..retryCount) {
        progressIndicator.checkCanceled()
        val downloadException = downloadOrException() ?: return
        if (downloadException is ControlFlowException || attempt == retryCount) {
          throw downloadException
        }
      }
    }
    finally {
      stopProgressUpdate.set(true)
    }
  }

  internal suspend fun HostCommandExecutor.downloadOnce(downloadLocation: String, downloadLink: URI, timeoutMs: Long) {
    RemoteCredentialsEx.logger.info("Trying to download $downloadLink once on $host")
    val stringUri = downloadLink.toASCIIString()
    // curl is preferred over wget; -f makes HTTP error statuses fail the command and -L follows
    // redirects.
    when {
      hasCurl() -> {
        executeAssertSuccess(
          *arrayOf("curl", "-fSsL", "--output", downloadLocation, stringUri),
          timeout = Duration.ofMillis(timeoutMs)
        )
      }
      hasWget() -> {
        executeAssertSuccess(
          *arrayOf("wget", "-O", downloadLocation, stringUri),
          timeout = Duration.ofMillis(timeoutMs))
      }
      else -> {
        error("Host has no wget/curl but we attempted remote download anyway")
      }
    }
  }

  internal suspend fun HostCommandExecutor.getContentLength(downloadLink: URI): Long {
    val stringUri = downloadLink.toASCIIString()
    val command: Array<String>
    val lengthPrefix: String
    when {
      hasCurl() -> {
        // LC_ALL=C keeps the header labels in a fixed locale, and -sIL fetches only headers while
        // following redirects, so each response can add its own length line.
        command = arrayOf("env", "LC_ALL=C", "curl", "-sIL", stringUri)
        lengthPrefix = "content-length:"
      }
      hasWget() -> {
        command = arrayOf("env", "LC_ALL=C", "wget", "--spider", stringUri)
        lengthPrefix = "length:"
      }
      else -> {
        error("Remote should have curl or wget")
      }
    }
    // Returns the 1 GB fallback when no usable length is found.
    return getContentLength(command, lengthPrefix) ?: 1024L * 1024L * 1024L /* 1GB */
  }

  private suspend fun HostCommandExecutor.getContentLength(command: Array<String>, lengthPrefix: String): Long? {
    val output = executeAssertSuccessAndGetStdoutLines(*command)
    val commandString = command.joinToString(" ")
    val outputString = output.joinToString("\n")

    // Lowercasing and trimming let "Content-Length: 123" match the prefix. The last matching line
    // is used, which belongs to the final response after any redirects.
    val lowerOutput = output.map {
      it.lowercase().trim()
    }
    val lines = lowerOutput.filter { it.startsWith(lengthPrefix) }
    if (lines.isEmpty()) {
      RemoteCredentialsEx.logger.warn("Response don't have length line. command: '${commandString}', output: '${outputString}'")
      return null
    }

    // "content-length: 1048576" splits into ["content-length:", "1048576"], and wget's "length:
    // 1048576 (1.0m) [...]" also puts the number second.
    val tokens = lines.last().split(' ').filter { !it.isBlank() }
    if (tokens.size < 2) {
      RemoteCredentialsEx.logger.warn("Failed to parse content length. command: '${commandString}', output: '${outputString}'")
      return null
    }

    // A non-numeric token is logged and then returned as null.
    val length = tokens[1].toLongOrNull()
    if (length == null) {
      RemoteCredentialsEx.logger.warn("Failed to parse content length. command: '${commandString}', output: '${outputString}'")
    }
    return length
  }

  override fun toString(): String {
    return "LinkDownloader($downloadLink)"
  }
}
