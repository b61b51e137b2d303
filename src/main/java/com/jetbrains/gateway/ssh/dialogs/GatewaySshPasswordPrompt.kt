/*
 * Answers an SSH password request by finding the last saved SSH configuration whose username and
 * host match the request. It then shows an authentication dialog for that configuration on the UI
 * thread and returns the entered password. It returns null when no configuration matches or when
 * the dialog is not confirmed with OK.
 */
package com.jetbrains.gateway.ssh.dialogs

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ssh.ui.SshPasswordPrompt
import com.jetbrains.gateway.ssh.panels.AuthenticationDialog

class GatewaySshPasswordPrompt : SshPasswordPrompt {

  override fun handleRequest(project: Project?, request: SshPasswordPrompt.Request): String? {
    val sshConfigManager = SshConfigManager.getInstance(project)
    val lastSavedAndCurrentData = sshConfigManager.lastSavedAndCurrentData
    val lastSavedConfig = lastSavedAndCurrentData.lastSavedData
    val username = request.userHostPort.user
    val host = request.userHostPort.host
    val sshConfig = lastSavedConfig.firstOrNull { config -> config.config.username == username && config.config.host == host }
    if (sshConfig == null) {
      if (logger.isTraceEnabled) {
        logger.trace("Unable to find SSH configuration: username=${username}, host=${host}")
      }
      return null;
    }
    // ModalityState.any() lets the block run even while another modal dialog is open, and the
    // calling thread waits until the block, including show(), returns.
    val authDialog: AuthenticationDialog = invokeAndWaitIfNeeded(modalityState = ModalityState.any()) {
      AuthenticationDialog(host = request.userHostPort.toString(), request = request,
                           sshUiData = sshConfig)
                              .also { it.show() }
    }
    if (authDialog.isOK) {
      // The dialog gives the password as characters, which are turned into the String this method
      // must return.
      return String(authDialog.password)
    }

    return null
  }

  companion object {
    private val logger: Logger = Logger.getInstance(GatewaySshPasswordPrompt::class.java)
  }
}
