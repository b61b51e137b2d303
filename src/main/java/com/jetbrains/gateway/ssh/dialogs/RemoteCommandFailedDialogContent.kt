package com.jetbrains.gateway.ssh.dialogs

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.gateway.GatewayBundle

/**
 * Content of the failed command dialog: the command with its exit code, then its stderr and stdout.
 */
internal class RemoteCommandFailedDialogContent(internal val dialog: RemoteCommandFailedDialog) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    panel.row {
      label(GatewayBundle.message("ssh.problemsDiagnosticDialog.command", dialog.command, dialog.execResult.exitCode ?: "-"))
    }
    panel.row(init = RemoteCommandFailedDialogStderrRow(this)).resizableRow()
    panel.row(init = RemoteCommandFailedDialogStdoutRow(this)).resizableRow()
  }
}
