/*
 * Reads a named setting from a remote host's system-wide configuration. Each `get` call guesses
 * the host OS through the command executor, then, for Linux only, downloads a file under /etc/xdg
 * into memory and returns its text with the remote path as the source. Every other OS kind throws
 * instead of returning. Nothing is cached, so repeated calls repeat both the OS probe and the
 * download.
 */
package com.jetbrains.gateway.ssh

import com.intellij.remoteDev.OsRegistryConfigProvider
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.guessOs
import com.jetbrains.rd.util.debug
import com.jetbrains.rd.util.getLogger
import java.io.ByteArrayOutputStream
import kotlin.text.Charsets

class RemoteOsRegistryConfigProvider(
  private val configName: String,
  private val hostCommandExecutor: HostCommandExecutor,
) {
  suspend operator fun get(key: String): OsRegistryConfigProvider.OsRegistrySystemSetting<String>? {
    val os = hostCommandExecutor.guessOs()
    logger.debug { "Detected OS is $os" }
    return when (os.osKind) {
      // `error` throws IllegalStateException, while the Windows and MacOs branches throw
      // NotImplementedError.
      DeployTargetOS.OSKind.Unknown -> error("Unknown OS")
      DeployTargetOS.OSKind.Windows -> throw NotImplementedError("Windows is not supported yet")
      DeployTargetOS.OSKind.MacOs -> throw NotImplementedError("MacOs is not supported yet")
      DeployTargetOS.OSKind.Linux -> getFromXdgConfig(key)
    }
  }

  private suspend fun getFromXdgConfig(key: String): OsRegistryConfigProvider.OsRegistrySystemSetting<String>? {
    val xdgVendorFolder = OsRegistryConfigProvider.getConfigSubDirectoryPath(configName)

    val content = ByteArrayOutputStream()
    // The key is the file name, e.g. key "disableManualDeployment" becomes /etc/xdg/<sub
    // directory>/disableManualDeployment.
    val remotePath = "/etc/xdg/$xdgVendorFolder/$key"
    logger.debug { "Remote path is $remotePath" }

    try {
      hostCommandExecutor.fileAccessor.downloadFileToLocalStream(remotePath, content, null)
    } catch (t: Throwable) {
      logger.debug { "Failed to read remote file $remotePath: ${t.message}" }
      // A missing or unreadable file means "no setting", so callers see null rather than an
      // exception.
      return null
    }

    // The text is decoded as UTF-8 but not trimmed, so a trailing newline stays in the value.
    val contentString = content.toString(Charsets.UTF_8)
    logger.debug { "Remote file content: $contentString" }
    return OsRegistryConfigProvider.OsRegistrySystemSetting(value = contentString, source = remotePath)
  }

  companion object {
    private val logger = getLogger<RemoteOsRegistryConfigProvider>()
  }
}
