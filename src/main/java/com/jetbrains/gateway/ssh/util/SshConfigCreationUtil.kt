/*
 * Finds or obtains an SSH config for a connection link, and checks that its credentials connect.
 * Saved configs are searched first, matching on host, user and port. A match is returned only if a
 * background-progress connection check succeeds. Otherwise the caller gets null and can fall back
 * to the interactive dialog. Connection checks turn runtime and timeout exceptions into a failed
 * status that carries the root-cause message.
 */
package com.jetbrains.gateway.ssh.util

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.rd.util.withBackgroundProgressContext
import com.intellij.openapi.rd.util.withModalProgressContext
import com.intellij.remote.RemoteCredentials
import com.intellij.remoteDev.util.SshLinkConnectionDetails
import com.intellij.ssh.RemoteCredentialsUtil
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.util.ExceptionUtil
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.connection.RunInstalledDetails
import com.jetbrains.gateway.ssh.dialogs.GatewaySshPasswordPrompt
import com.jetbrains.gateway.ssh.dialogs.SshConnectionDialog
import java.time.Duration
import java.util.concurrent.TimeoutException


class SshConfigCreationUtil {
  companion object {
    /**
     * This shared logger is used by the top-level functions below, since they have no class of
     * their own.
     */
    val LOG = logger<SshConfigCreationUtil>()
  }
}

suspend fun findSshConfig(sshLinkConnectionDetails: SshLinkConnectionDetails): SshConfig? {
  val host = sshLinkConnectionDetails.host
  val user = sshLinkConnectionDetails.user
  val port = sshLinkConnectionDetails.port

  val sshConfigManager = SshConfigManager.getInstance(null)

  // found sshConfig
  val sshConfig = findConfigByParams(sshConfigManager.configs, host, user, port) ?: return null

  // check sshConfig connection
  val sshCredentials = sshConfig.copyToCredentials()
  // A saved config that cannot connect is treated as not found, so callers cannot tell the two
  // cases apart.
  val sshConnectStatus = checkSshConnectionUnderBackgroundProgress(sshCredentials)

  return if (sshConnectStatus.isSucceeded) {
    sshConfig
  }
  else {
    null
  }
}

fun findSshConfig(runInstalledDetails: RunInstalledDetails): SshConfig? {
  val sshConfigManager = SshConfigManager.getInstance(null)

  // This lookup goes by stored id only and does no connection check.
  return sshConfigManager.findConfigById(runInstalledDetails.sshId)
}

fun getSshConfigFromDialogue(sshLinkConnectionDetails: SshLinkConnectionDetails): SshConfig? {
  val host = sshLinkConnectionDetails.host
  val user = sshLinkConnectionDetails.user
  val port = sshLinkConnectionDetails.port

  val sshConnectionDialog = SshConnectionDialog(host, user, port)
  // showAndGet returns true only when the user confirms the dialog. Cancelling is logged and
  // yields null.
  val ok = sshConnectionDialog.showAndGet()
  if (ok) {
    return sshConnectionDialog.sshConfig
  }
  else {
    SshConfigCreationUtil.LOG.info("Ssh connection canceled")
    return null
  }
}

fun generateSshConfigName(host: String, user: String, port: Int): String {
  // The default port 22 is omitted: "dev@host" for port 22, but "dev@host:2222" for port 2222.
  return if (port == 22) "$user@$host" else "$user@$host:$port"
}

private fun findConfigByParams(
  configs: List<SshConfig>,
  host: String,
  user: String,
  port: Int
): SshConfig? {
  for (config in configs) {
    // Host matching ignores case, while user and port must match exactly. The first matching
    // config in list order wins.
    if (config.host.equals(host, ignoreCase = true) && config.username == user && config.port == port) {
      SshConfigCreationUtil.LOG.info("Found matching sshConfig '${config.name}'")
      return config
    }
  }
  SshConfigCreationUtil.LOG.info("SshConfig with username '$user', host '$host', port '$port' not found")
  return null
}

fun checkSshConnection(credentials: RemoteCredentials, timeout: Duration = Duration.ofSeconds(5)): SshConnectStatus {
  return try {
    val result = RemoteCredentialsUtil.checkConnection(
      credentials,
      timeout,
      ProgressManager.getInstance().progressIndicator,
      GatewaySshPasswordPrompt()
    )

    SshConnectStatus(result, null)
  }
  catch (t: RuntimeException) {
    // The root cause's message may be null, in which case the status has no error text.
    SshConnectStatus(false, ExceptionUtil.getRootCause(t).message)
  }
  catch (t: TimeoutException) {
    SshConnectStatus(false, ExceptionUtil.getRootCause(t).message)
  }
}

suspend fun checkSshConnectionUnderModalProgress(
  credentials: RemoteCredentials,
  timeout: Duration = Duration.ofSeconds(5)
): SshConnectStatus {
  return withModalProgressContext(GatewayBundle.message("ssh.deploy.checkingConnection")) {
    checkSshConnection(credentials, timeout)
  }
}

suspend fun checkSshConnectionUnderBackgroundProgress(
  credentials: RemoteCredentials,
  timeout: Duration = Duration.ofSeconds(5)
): SshConnectStatus {
  return withBackgroundProgressContext(GatewayBundle.message("ssh.deploy.checkingConnection")) {
    checkSshConnection(credentials, timeout)
  }
}
