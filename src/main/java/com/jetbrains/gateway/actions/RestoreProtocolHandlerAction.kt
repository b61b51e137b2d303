/*
 * Menu action that re-registers the jetbrains-gateway protocol handler on demand. update shows it
 * only where the initializer's conditions hold and the OS has an installer. actionPerformed runs
 * the same install calls as GatewayInitializer, but skips the first-run build check. Because of
 * that, it reinstalls whatever build was recorded.
 */
package com.jetbrains.gateway.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.GatewayBundle.message
import com.jetbrains.gateway.GatewayInitializer
import com.jetbrains.gateway.protocolHandlers.LinuxProtocolHandler
import com.jetbrains.gateway.protocolHandlers.WindowsProtocolHandler
import java.util.function.Supplier

// Reinstalls the protocol handler after the user confirms.
class RestoreProtocolHandlerAction : AnAction(Supplier { GatewayBundle.message("restore.protocol.handler.action.name") }) {
  override fun update(e: AnActionEvent) {
    // Restricted to Windows and Linux because only those two have install calls below.
    e.presentation.setEnabledAndVisible(GatewayInitializer.isAvailable() && (SystemInfo.isWindows || SystemInfo.isLinux))
  }

  override fun actionPerformed(e: AnActionEvent) {
    val result = Messages.showOkCancelDialog(
      message("restore.protocol.handler.action.confirm", "jetbrains-gateway"),
      message("restore.protocol.handler.action.name"),
      message("restore.protocol.handler.action.button"),
      Messages.getCancelButton(),
      Messages.getQuestionIcon())

    // Cancel, or closing the dialog, yields a non-OK result and leaves the handler untouched.
    if (result != Messages.OK) {
      return
    }

    if (SystemInfo.isWindows) WindowsProtocolHandler.install()
    if (SystemInfo.isLinux) LinuxProtocolHandler.install()
  }
}
