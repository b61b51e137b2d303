/*
 * Wraps another host command executor so that every command it completes is recorded, then renders
 * those records as text for the log or for an error dialog. executeCommand delegates to the base
 * executor and appends each returned result to a list guarded by its own monitor. The reporting
 * methods read a copy of that list. showErrorDialogWithExecutedCommands writes every record to the
 * log at once and shows the dialog later on the application thread. Host, user, tunnel connector
 * and user data come straight from the base executor. A pipe-based file accessor is rebuilt over
 * this wrapper, so its commands are recorded too.
 */
package com.jetbrains.gateway.ssh.deploy

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.UserDataHolder
import com.intellij.util.getApplication
import com.jetbrains.gateway.ssh.HostTunnelConnector
import com.jetbrains.gateway.ssh.deploy.fixes.DeployDiagnosticElement
import com.jetbrains.gateway.ssh.deploy.impl.SshPipeFileAccessor
import com.jetbrains.gateway.ssh.deploy.ui.DeployErrorReporterDialog
import com.jetbrains.rd.util.lifetime.Lifetime
import org.jetbrains.annotations.Nls
import java.nio.file.Paths

class LoggingHostCommandExecutorWrapper(private val baseExecutor: HostCommandExecutor) : HostCommandExecutor {
  /**
   * Results are stored in the order they complete. All access synchronizes on this list, since
   * commands may run concurrently.
   */
  private val myExecutedCommands: MutableList<CommandExecutionResultWithRawStreams> = mutableListOf()

  override suspend fun executeCommand(lifetime: Lifetime,
                                      vararg command: ShellArgument,
                                      mergeStderrIntoStdout: Boolean,
                                      useTty: Boolean): CommandExecutionResultWithRawStreams {
    // A result is recorded only after the base executor returns, so a command that throws never
    // appears in the list.
    val completed = baseExecutor.executeCommand(lifetime, *command, mergeStderrIntoStdout = mergeStderrIntoStdout, useTty = useTty)
    synchronized(myExecutedCommands) {
      myExecutedCommands.add(completed)
    }

    return completed
  }

  /**
   * Returns a snapshot, so callers can iterate it without holding the lock while new commands are
   * added.
   */
  fun getExecutedCommands(): List<CommandExecutionResultWithRawStreams> = synchronized(myExecutedCommands) {
    myExecutedCommands.toList()
  }

  private fun stringifyBase(command: CommandExecutionResultBase): String {
    // A null exit code is shown as "timed out".
    return "${host} :: ${command.commandLine} :: exit code: ${command.exitCode ?: "timed out"}"
  }

  private fun stringifyCommand(command: CommandExecutionResultWithParsedStreams): String {
    return stringifyBase(command) + " :: stdout: ${command.stdoutUntilNow()} :: stderr: ${command.stderrUntilNow()}"
  }

  private fun stringifyCommand(command: CommandExecutionResultWithRawStreams): String {
    // When parsed streams are not available, only the host, command line and exit code are
    // printed.
    val withStreams = command.tryGetParsedStreams()
    return if (withStreams != null) {
      stringifyCommand(withStreams)
    }
    else {
      stringifyBase(command) + " :: streams not available"
    }
  }

  fun getCommandStrings(): List<String> {
    return getExecutedCommands().map { stringifyCommand(it) }
  }

  fun logAllCommands() {
    val commands = getExecutedCommands()
    for (command in commands) {
      logger.info(stringifyCommand(command))
    }
  }

  fun showErrorDialogWithExecutedCommands(@Nls errorText: String) {
    logAllCommands()

    // The log entries are written now, but the dialog is built and shown later on the
    // application's UI thread.
    getApplication().invokeLater {
      val diagnosticTexts: List<DeployDiagnosticElement> = getCommandStrings().map { commandDescription ->
        DeployDiagnosticElement.TextOutput(commandDescription)
      }

      val fixesPanel = DeployErrorReporterDialog<Unit>(errorText, diagnosticTexts, Paths.get(PathManager.getLogPath()), null)
      fixesPanel.show()
    }
  }

  companion object {
    private val logger = Logger.getInstance(LoggingHostCommandExecutorWrapper::class.java)
  }

  override val host: String
    get() = baseExecutor.host

  override val tunnelConnector: HostTunnelConnector
    get() = baseExecutor.tunnelConnector

  override val user: String
    get() = baseExecutor.user

  override val userData: UserDataHolder
    get() = baseExecutor.userData

  /**
   * Evaluated once at construction. Building the pipe accessor over this wrapper sends its file
   * operations through executeCommand, where they are recorded.
   */
  override val fileAccessor: HostFileAccessor = when (val originalAccessor = baseExecutor.fileAccessor) {
    is SshPipeFileAccessor -> SshPipeFileAccessor(this)
    else -> originalAccessor
  }
}
