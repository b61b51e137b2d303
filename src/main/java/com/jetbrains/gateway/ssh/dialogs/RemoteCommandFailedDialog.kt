/*
 * Shows a dialog after a remote command fails, with its body laid out by
 * RemoteCommandFailedDialogContent, which reads command and execResult back from this dialog. OK
 * is the only button on the right. On the left there is a copy-to-clipboard action, plus a log
 * download action when a logs directory is known.
 */
package com.jetbrains.gateway.ssh.dialogs

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.actions.DownloadAndShowLogsFromRemote
import com.jetbrains.gateway.ssh.deploy.CommandExecutionResultWithParsedStreams
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.stderrUntilNow
import com.jetbrains.gateway.ssh.deploy.stdoutUntilNow
import java.awt.Dimension
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.JComponent

class RemoteCommandFailedDialog(
  @param:NlsSafe internal val command: String,
  internal val execResult: CommandExecutionResultWithParsedStreams,
  private val hostCommandExecutor: HostCommandExecutor,
  private val logsDirPath: String?,
) : DialogWrapper(true) {
  /**
   * Built in a property initializer, which runs before the init block, so the panel already exists
   * when init() asks createCenterPanel for it; 550 by 450 is the preferred starting size.
   */
  val panel: DialogPanel = panel(RemoteCommandFailedDialogContent(this)).apply {
    preferredSize = Dimension(550, 450)
  }

  init {
    title = GatewayBundle.message("ssh.problemsDiagnosticDialog.title")
    init()
  }

  class CopyPasteInfoAction(private val command: String, private val execResult: CommandExecutionResultWithParsedStreams) : AbstractAction(
    GatewayBundle.message("ssh.copyExceptionInfoAction.title")
  ) {
    override fun actionPerformed(e: ActionEvent?) {
      // For command ls with exit code 1, the text starts Command: "ls", then exitCode: "1", then
      // the stderr and stdout captured so far, each followed by a --- line.
      val textToCopyPaste = "Command: \"$command\"\nexitCode: \"${execResult.exitCode}\"\nstderr: \n" +
                            "${execResult.stderrUntilNow()}\n---\nstdout:\n${execResult.stdoutUntilNow()}\n---"

      val clipboard = Toolkit.getDefaultToolkit().systemClipboard
      clipboard.setContents(StringSelection(textToCopyPaste), null)
    }
  }

  override fun createLeftSideActions(): Array<Action> {
    val copyAction = CopyPasteInfoAction(command, execResult)
    if(logsDirPath != null) {
      return arrayOf(DownloadAndShowLogsFromRemote(hostCommandExecutor, logsDirPath, null), copyAction)
    }
    return arrayOf(copyAction)
  }

  override fun createActions(): Array<Action> = arrayOf(okAction)


  override fun createCenterPanel(): JComponent = panel
}
