package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.remote.AuthType
import com.intellij.remote.RemoteCredentialsHolder
import com.intellij.ssh.SshConnections
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.ui.unified.SshUiData
import com.intellij.util.EventDispatcher
import java.util.EventListener

/**
 * What the SSH target wizard knows about the connection: either an existing SSH configuration, or a
 * new server's host, port and user with the authentication found for it (the SSH agent, or a
 * password or key pair entered in the auth step).
 */
class ConnectionData {
  enum class OpenSshAgentConnectionState { CONNECTING, SUCCESS, FAILED }

  interface Listener : EventListener {
    fun sshAgentConnectionStateChanged()
  }

  /** The existing-server choice starts selected in the connection step. */
  var useExistingConfig: Boolean = true
  var existingConfig: SshConfig? = null

  var host: String = ""
  /**
   * Standard SSH port.
   */
  var port: Int = 22
  /**
   * The local user's login name, or "" when the property is missing.
   */
  var username: String = System.getProperty("user.name", "")

  var authType: AuthType = AuthType.OPEN_SSH
  var password: String? = null
  var privateKeyFile: String? = null
  var passphrase: String? = null

  /**
   * Written on a pooled thread and read on the UI thread.
   */
  @Volatile
  var openSshAgentConnectionState: OpenSshAgentConnectionState = OpenSshAgentConnectionState.CONNECTING
    private set

  private val dispatcher = EventDispatcher.create(Listener::class.java)

  /** The configuration made for a new server, kept so that every read gives the same entry. */
  private var newConfig: SshConfig? = null

  fun addSshAgentConnectionListener(listener: Listener) {
    dispatcher.addListener(listener)
  }

  /**
   * The SSH configuration the wizard ends up with: the existing one, or one for the new server with
   * the authentication found (made once and then kept up to date).
   */
  val resultingSshConfig: SshConfig?
    get() {
      if (useExistingConfig) return existingConfig
      // Made on the first read only; later reads update the same object, so host, port and auth
      // edited in earlier steps reach it.
      val config = newConfig ?: SshConfig(host, port, username, authType, privateKeyFile, password).also { newConfig = it }
      config.host = host
      config.port = port
      config.username = username
      config.authType = authType
      config.keyPath = privateKeyFile
      config.password = password
      return config
    }

  val resultingSshUiData: SshUiData?
    get() = resultingSshConfig?.let { config -> SshUiData(config, true).also { it.setPassphrase(passphrase) } }

  /** user@host:port of the resulting connection ("" when none is chosen yet). */
  val resultingCredentialsLine: String
    get() {
      val config = resultingSshConfig ?: return ""
      // For example "me@build-box:22".
      return "${config.username}@${config.host}:${config.port}"
    }

  /**
   * Tries the new server with the SSH agent's (and the user's default) keys on a pooled thread; the
   * listeners learn the outcome on the UI thread. On success the agent is the authentication.
   */
  fun checkAgentConnection(project: Project?, modalityState: ModalityState) {
    // Set at once, so listeners show a running check before the pooled thread starts.
    setState(OpenSshAgentConnectionState.CONNECTING, modalityState)
    // Always tries the agent, whatever authentication is chosen now.
    val credentials = RemoteCredentialsHolder(host, port, username, AuthType.OPEN_SSH)
    ApplicationManager.getApplication().executeOnPooledThread {
      val connected = try {
        // Timeout in milliseconds, 10 seconds; the connection is dropped at once, since only a
        // successful login matters.
        SshConnections.connect(credentials, false, null, 10_000).disconnect()
        true
      }
      catch (e: Exception) {
        false
      }
      if (connected) authType = AuthType.OPEN_SSH
      else if (authType == AuthType.OPEN_SSH) authType = AuthType.KEY_PAIR
      // authType is written before the volatile state, so a thread that sees the new state also
      // sees the new authType.
      setState(if (connected) OpenSshAgentConnectionState.SUCCESS else OpenSshAgentConnectionState.FAILED, modalityState)
    }
  }

  private fun setState(state: OpenSshAgentConnectionState, modalityState: ModalityState) {
    openSshAgentConnectionState = state
    ApplicationManager.getApplication().invokeLater({ dispatcher.multicaster.sshAgentConnectionStateChanged() }, modalityState)
  }
}
