/*
 * Checks that an SSH configuration can connect and authenticate, and shows the user an error
 * dialog when it cannot. The two public entry points differ only in how the check runs: one runs
 * it under modal progress, the other in a long background context with no progress. Both pass that
 * strategy to one private helper, which must be called on the dispatch thread.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.util.withLongBackgroundContext
import com.intellij.openapi.ui.Messages
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.util.getApplication
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.util.SshConnectStatus
import com.jetbrains.gateway.ssh.util.checkSshConnection
import com.jetbrains.gateway.ssh.util.checkSshConnectionUnderModalProgress
import java.time.Duration

object SshAuthenticationUi {
  data class SshConnectionStatus(val isSucceeded: Boolean)

  private val logger = Logger.getInstance(SshAuthenticationUi::class.java)

  suspend fun checkConnectionAndAuthenticate(sshConfig: SshConfig): SshConnectionStatus {
    return checkConnectionAndAuthenticate(sshConfig) { credentials, timeout ->
      checkSshConnectionUnderModalProgress(credentials, timeout)
    }
  }

  suspend fun checkConnectionAndAuthenticateNoProgress(sshConfig: SshConfig): SshConnectionStatus {
    return checkConnectionAndAuthenticate(sshConfig) { credentials, timeout ->
      withLongBackgroundContext {
        checkSshConnection(credentials, timeout)
      }
    }
  }

  /**
   * Credential copying, the timeout and error reporting live here once, so both entry points
   * behave the same apart from the check itself.
   */
  private suspend fun checkConnectionAndAuthenticate(sshConfig: SshConfig,
                                                     checkConnection: suspend (RemoteCredentials, Duration) -> SshConnectStatus
  ): SshConnectionStatus {
    // The dispatch thread is required because a failed check opens a modal dialog directly from
    // this method.
    getApplication().assertIsDispatchThread()

    val credentials = sshConfig.copyToCredentials()
    // Every check gets a fixed five-second timeout, and callers cannot change it.
    val timeout = Duration.ofSeconds(5)

    val connectStatus = checkConnection(credentials, timeout)

    val isSucceeded = connectStatus.isSucceeded
    if (!isSucceeded) {
      // When the status carries error text, the detailed message includes it; when that text is
      // null, the generic failure message is used.
      val errorMessage: String = connectStatus.errorMessage
        ?.let { GatewayBundle.message("ssh.deploy.failed.to.connect.details", it) }
        ?: GatewayBundle.message("ssh.deploy.failed.to.connect")
      Messages.showErrorDialog(errorMessage, GatewayBundle.message("ssh.deploy.sshConnectionCheckFailed"))
    }
    // Only the success flag is returned, because the error text has already gone to the dialog.
    return SshConnectionStatus(isSucceeded)
  }
}
