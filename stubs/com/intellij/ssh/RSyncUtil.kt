// Stand-in for the IDE platform's RSyncUtil: file transfers through the rsync program over ssh (key or agent authentication).
package com.intellij.ssh

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.remote.AuthType
import com.intellij.remote.RemoteCredentials
import java.io.File
import java.io.IOException

object RSyncUtil {
  /** Where an rsync run reports what it does. */
  interface IndicatorWrapper {
    fun setText(text: String?)

    fun setText2(text: String?)
  }

  /** Sends the paths (relative to the local folder) into the remote folder in one rsync run. */
  @JvmStatic
  fun uploadInBatchWithRSync(localSharedPath: String,
                             remoteSharedPath: String,
                             relativePaths: List<String>,
                             credentials: RemoteCredentials,
                             exclusions: List<String>?,
                             dropAcl: Boolean,
                             indicator: IndicatorWrapper?) {
    val list = File.createTempFile("rsync-files", ".txt")
    try {
      list.writeText(relativePaths.joinToString("\n"))
      val options = mutableListOf("-rlptz", "--files-from=" + list.path)
      if (dropAcl) options += "--no-perms"
      exclusions?.forEach { options += "--exclude=$it" }
      run(options, localSharedPath.trimEnd('/') + "/", remote(credentials, remoteSharedPath), credentials, indicator)
    }
    finally {
      list.delete()
    }
  }

  /** Sends the file or folder to the remote path (a folder's contents when the local path ends with a separator). */
  @JvmStatic
  fun uploadWithRSync(localPath: String,
                      remotePath: String,
                      credentials: RemoteCredentials,
                      exclusions: List<String>?,
                      includeRoot: Boolean = false,
                      shouldDeleteMissing: Boolean = false,
                      indicator: IndicatorWrapper? = null,
                      dropAcl: Boolean = false) {
    val options = mutableListOf("-rlptz")
    if (shouldDeleteMissing) options += "--delete"
    if (dropAcl) options += "--no-perms"
    exclusions?.forEach { options += "--exclude=$it" }
    val source = if (includeRoot) localPath.trimEnd('/', File.separatorChar) else localPath
    run(options, source, remote(credentials, remotePath), credentials, indicator)
  }

  /** Fetches the remote file or folder into the local path. */
  @JvmStatic
  fun downloadFileOrFolderWithRSync(localPath: String,
                                    remotePath: String,
                                    credentials: RemoteCredentials,
                                    progressIndicator: ProgressIndicator?,
                                    exclusions: List<String>?,
                                    indicator: IndicatorWrapper?) {
    val options = mutableListOf("-rlptz")
    exclusions?.forEach { options += "--exclude=$it" }
    run(options, remote(credentials, remotePath), localPath, credentials, indicator)
  }

  private fun remote(credentials: RemoteCredentials, path: String): String = "${credentials.userName}@${credentials.host}:$path"

  private fun run(options: List<String>, source: String, destination: String, credentials: RemoteCredentials, indicator: IndicatorWrapper?) {
    if (credentials.authType == AuthType.PASSWORD) throw IOException("rsync here needs key or agent authentication")
    val ssh = mutableListOf("ssh", "-p", credentials.port.toString(), "-o", "BatchMode=yes", "-o", "StrictHostKeyChecking=no",
                            "-o", "UserKnownHostsFile=/dev/null")
    if (credentials.authType == AuthType.KEY_PAIR && !credentials.privateKeyFile.isNullOrEmpty()) ssh += listOf("-i", credentials.privateKeyFile!!)
    val command = listOf("rsync") + options + listOf("-e", ssh.joinToString(" ") { "'" + it.replace("'", "'\\''") + "'" }, source, destination)
    indicator?.setText("rsync $source -> $destination")
    val process = try {
      ProcessBuilder(command).redirectErrorStream(true).start()
    }
    catch (e: IOException) {
      throw IOException("Cannot start rsync: ${e.message}", e)
    }
    val output = process.inputStream.bufferedReader().readText()
    val exitCode = process.waitFor()
    indicator?.setText2(null)
    if (exitCode != 0) throw IOException("rsync failed with exit code $exitCode: $output")
  }
}
