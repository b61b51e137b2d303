/*
 * Opens an interactive SSH shell from remote credentials for the terminal plugin. createProcess
 * opens a shell channel with a pseudo-terminal, optionally types a cd command into it, and wraps
 * it as an SshShellProcess. The base runner then pairs that process with SshConsoleProcessHandler
 * and a JschProcessTtyConnector using the given charset.
 */
package com.jetbrains.gateway.terminal

import com.intellij.execution.CommandLineUtil
import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.RemoteSdkException
import com.intellij.ssh.SshException
import com.intellij.ssh.SshSession
import com.intellij.ssh.channels.ShellChannel
import com.intellij.ssh.connectionBuilder
import com.intellij.ssh.process.SshShellProcess
import com.jediterm.terminal.TtyConnector
import com.jetbrains.gateway.ssh.dialogs.GatewaySshPasswordPrompt
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.concurrent.ExecutionException
import org.intellij.lang.annotations.Language
import org.jetbrains.plugins.terminal.AbstractTerminalRunner
import org.jetbrains.plugins.terminal.TerminalTabState
import org.jetbrains.plugins.terminal.TerminalUsageTriggerCollector

class SshTerminalDirectRunner(project: Project?,
                              private val myCredentials: RemoteCredentials,
                              private val myDefaultCharset: Charset?) : AbstractTerminalRunner<SshShellProcess>(project!!) {
  @Throws(ExecutionException::class)
  override fun createProcess(directory: String?): SshShellProcess {
    // Every failure, including the RemoteSdkException from channel creation, is rethrown as
    // ExecutionException with the same message.
    return try {
      val channel: ShellChannel = this.shellChannel
      // The cd is written before the channel is wrapped, so it is the shell's first input.
      if (directory != null) {
        issueCdCommand(channel, directory)
      }
      TerminalUsageTriggerCollector.Companion.triggerSshShellStarted(
        myProject
      )
      SshShellProcess(channel)
    } catch (e: Exception) {
      throw ExecutionException(e.message, e)
    }
  }

  private val shellChannel: ShellChannel
    /**
     * Each read opens a new connection and channel; nothing is cached.
     */
    private get() = createShellChannel()

  private fun createShellChannel(): ShellChannel {
    try {
      // Password prompts go through GatewaySshPasswordPrompt, and a pseudo-terminal is requested
      // for an interactive shell.
      return myCredentials.connectionBuilder(
        myProject, passwordPrompt = GatewaySshPasswordPrompt()
      )
        .shellBuilder()
        .withAllocatePty(true)
        .openChannel()
    } catch (e: SshException) {
      throw RemoteSdkException(e.message, e)
    }
  }

  override fun createProcessHandler(process: SshShellProcess): SshConsoleProcessHandler {
    return SshConsoleProcessHandler(process)
  }

  override fun getCurrentWorkingDir(state: TerminalTabState?): String? {
    return state?.myWorkingDirectory
  }

  override fun createTtyConnector(process: SshShellProcess): TtyConnector {
    return JschProcessTtyConnector(process, myDefaultCharset)
  }

  fun runningTargetName(): String {
    // Uses the literal port from the credentials, so host h with port 22 gives h:22.
    return myCredentials.host + ":" + myCredentials.literalPort
  }

  override fun getTerminalConnectionName(process: SshShellProcess): String {
    val session: SshSession = process.session
    // Built from the live session rather than the credentials, giving user@host:port.
    return session.userName + "@" + session.host + ":" + session.port
  }

  companion object {
    private fun issueCdCommand(channel: ShellChannel, directory: String) {
      // The path is POSIX-quoted so spaces and shell characters stay part of it; trimIndent leaves
      // "cd path" plus a trailing newline, which submits the command.
      @Language("Shell Script") val cdCommand = """
                cd ${CommandLineUtil.posixQuote(directory)}
                
                """.trimIndent()
      channel.getOutputStream().write(cdCommand.toByteArray(StandardCharsets.UTF_8))
      channel.getOutputStream().flush()
    }
  }
}
