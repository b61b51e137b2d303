/*
 * Opens a dialog holding an SSH terminal for the given config, with no buttons and no custom title
 * pane. The terminal runs against the default project with the charset from a new options
 * provider, and the dialog closes itself once the remote shell process exits.
 */
package com.jetbrains.gateway.terminal

import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsContexts
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.util.application
import javax.swing.Action
import javax.swing.BorderFactory
import javax.swing.JComponent
import org.jetbrains.plugins.terminal.ShellTerminalWidget
import com.intellij.openapi.application.ModalityState

class SshTerminalDialog(
  private val sshConfig: SshConfig, @NlsContexts.DialogTitle dialogTitle: String
) : DialogWrapper(null, null, false, DialogWrapper.IdeModalityType.IDE, false) {

  init {
    title = dialogTitle
    // Builds the content through createCenterPanel, so the SSH session opens here, during
    // construction.
    init()
    setSize(600, 400)
    setUndecorated(false)
  }

  override fun createActions(): Array<Action> = arrayOf()
  override fun createTitlePane(): JComponent? = null
  override fun createCenterPanel(): JComponent {
    val project = ProjectManagerEx.getInstance().defaultProject
    // The provider is new and not loaded from storage, so the charset comes from the state's
    // initial encoding, or UTF-8 if that is null.
    val optionsProvider = SshConsoleOptionsProvider()
    val terminalRunner = SshTerminalDirectRunner(
      project, sshConfig.copyToCredentials(), optionsProvider.charset
    )
    // Passing the dialog's disposable ties the terminal session to the dialog's lifetime; the cast
    // expects a ShellTerminalWidget.
    val terminalWidget = terminalRunner.createTerminalWidget(disposable, null, true) as ShellTerminalWidget
    val terminalComponent = terminalWidget.component
    terminalComponent.requestFocus()
    terminalWidget.terminal.restoreCursor()
    // When the exit future completes, normally or with an error, closing is posted to the UI
    // thread under the component's modality state so it can run while the dialog shows; without a
    // process the dialog stays open.
    terminalWidget.executeWithTtyConnector { connector ->
      ShellTerminalWidget.getProcessTtyConnector(connector)?.process?.onExit()?.whenComplete { _, _ ->
        application.invokeLater(Runnable { this.close(DialogWrapper.OK_EXIT_CODE) }, ModalityState.stateForComponent(terminalComponent))
      }
    }

    return terminalComponent.apply {
      border = BorderFactory.createEmptyBorder()
      putClientProperty("isVisualPaddingCompensatedOnComponentLevel", false)
    }
  }
}
