/*
 * Opens a compact dialog that wraps a single ChooseHostPanel stage in a MultistagePanelContainer
 * and prefills it with the given host, user and port. The dialog has no buttons of its own and
 * closes only through the container's callbacks. Finishing stores the chosen SshConfig and closes
 * with OK, while going back reopens the welcome frame and cancels. After closing, sshConfig holds
 * the result.
 */
package com.jetbrains.gateway.ssh.dialogs

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.gateway.ssh.SshMultistagePanelContext
import com.jetbrains.gateway.ssh.panels.ChooseHostPanel
import com.jetbrains.gateway.welcomeScreen.MultistagePanelContainer
import com.jetbrains.gateway.welcomeScreen.MultistagePanelDelegate
import javax.swing.Action
import javax.swing.JComponent

@Suppress("EXPERIMENTAL_API_USAGE")
class SshConnectionDialog(host: String, user: String, port: Int) : DialogWrapper(null), MultistagePanelDelegate<SshMultistagePanelContext> {
  companion object {
    val LOG: Logger = logger<SshConnectionDialog>()
  }

  private val panelContext = SshMultistagePanelContext()

  private val sshPanel: ChooseHostPanel

  private val carousel: MultistagePanelContainer<SshMultistagePanelContext>

  init {
    sshPanel = ChooseHostPanel()

    // The carousel must be set before init(), because DialogWrapper.init() builds the UI through
    // createCenterPanel, which returns it.
    carousel = MultistagePanelContainer(listOf(sshPanel), panelContext, this)

    init()

    sshPanel.fillConfigData(host, user, port)
  }

  override fun createCenterPanel(): JComponent {
    return carousel
  }

  override fun createActions(): Array<Action> {
    // Disable dialog actions.
    return emptyArray()
  }

  override fun getStyle(): DialogStyle {
    return DialogStyle.COMPACT
  }

  var sshConfig: SshConfig? = null

  override fun onMultistagePanelDone(context: SshMultistagePanelContext) {
    LOG.info("Wizard is done. Starting SSH connection flow")
    sshConfig = context.sshConfig
    // A null config is only logged and the dialog still closes with OK, so a reader of sshConfig
    // has to handle null.
    if (sshConfig == null) {
      LOG.warn("Invariant is broken: SSH config is null")
    }
    doOKAction()
  }

  override fun onMultistagePanelBack(context: SshMultistagePanelContext) {
    // Since this panel is used in a separate dialog, "back" event means "cancel".
    WelcomeFrame.showNow()
    doCancelAction()
  }
}
