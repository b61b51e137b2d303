package com.jetbrains.gateway.ssh

import com.intellij.openapi.application.ApplicationManager
import com.intellij.ssh.config.unified.SshConfig

/**
 * Opens an SSH terminal to a host; the terminal support registers itself as this application
 * service, and without it terminals are not offered.
 */
interface TerminalFacade {
  fun isTerminalSupported(): Boolean

  fun showDialog(sshConfig: SshConfig, title: String)

  companion object {
    // Used when no terminal service is registered: reports no support.
    private val NONE = object : TerminalFacade {
      override fun isTerminalSupported(): Boolean = false
      // Callers should check isTerminalSupported first; here this throws IllegalStateException.
      override fun showDialog(sshConfig: SshConfig, title: String) = error("No terminal support")
    }

    // Falls back to NONE when no service is registered, so this never returns null.
    fun getInstance(): TerminalFacade = ApplicationManager.getApplication().getService(TerminalFacade::class.java) ?: NONE
  }
}
