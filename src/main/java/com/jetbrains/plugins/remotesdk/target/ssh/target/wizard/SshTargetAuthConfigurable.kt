/*
 * Builds an auth panel as a CardLayout stack with three cards keyed by OpenSshAgentConnectionState
 * names: a connecting note with a spinner, a success note, and a password/key-pair form.
 * createPanel builds the cards and registers a listener on ConnectionData, so every agent state
 * change switches the visible card, and reset does the same. apply and validateInput act on the
 * password/key-pair form only while the state is FAILED. createPanel must run before reset or any
 * state change, because the card fields are assigned there.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.execution.target.TargetEnvironmentWizard
import com.intellij.execution.target.TargetEnvironmentWizardStep.Companion.ICON_GAP
import com.intellij.execution.target.TargetEnvironmentWizardStep.Companion.VGAP
import com.intellij.ide.wizard.CommitStepException
import com.intellij.openapi.options.DslConfigurableBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.ui.layout.CCFlags
import com.intellij.ui.layout.panel
import com.intellij.util.ui.JBUI
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle.message
import com.jetbrains.plugins.remotesdk.target.ssh.target.wizard.ConnectionData.OpenSshAgentConnectionState
import java.awt.BorderLayout
import java.awt.CardLayout
import javax.swing.JPanel

/**
 * Auth panel for Target Environment wizard framework. Changes its content depending on the state of ssh-agent connectivity.
 *
 * @see ConnectionData.OpenSshAgentConnectionState
 */
internal class SshTargetAuthConfigurable(val project: Project, private val connectionData: ConnectionData) : DslConfigurableBase() {

  /**
   * These lateinit fields are set only in createPanel, so updateAccordingToConnectionState fails
   * if it runs earlier.
   */
  private lateinit var cardLayout: CardLayout
  private lateinit var cardPanel: JPanel
  /**
   * This form is shown on the FAILED card and is disposed together with this configurable.
   */
  private val passwordKeyPairConfigurable = PasswordKeyPairConfigurable(project, connectionData)
  private lateinit var successfullyConnectedLabel: JBLabel

  override fun createPanel(): DialogPanel {
    cardLayout = CardLayout()
    cardPanel = JPanel(cardLayout).apply {
      border = JBUI.Borders.empty(0, TargetEnvironmentWizard.defaultDialogInsets().right)
    }

    // Cards are registered under the enum constant names, so cardLayout.show with the current
    // state's name selects the matching card.
    cardPanel.add(surroundWithPanel(JBLabel(message("sst.target.auth.step.note.connecting")), true),
                  OpenSshAgentConnectionState.CONNECTING.name)

    // The text is built from the credentials line as it is when the panel is created, and
    // updateAccordingToConnectionState rebuilds it on SUCCESS.
    successfullyConnectedLabel = JBLabel(message("sst.target.auth.step.note.successfully.connected.to.0.with.agent",
                                                 connectionData.resultingCredentialsLine))
    cardPanel.add(surroundWithPanel(successfullyConnectedLabel, false),
                  OpenSshAgentConnectionState.SUCCESS.name)

    cardPanel.add(passwordKeyPairConfigurable.createComponent()!!,
                  OpenSshAgentConnectionState.FAILED.name)

    // Without this listener the panel would stay on whichever card was last shown while the agent
    // connection progresses.
    connectionData.addSshAgentConnectionListener(object : ConnectionData.Listener {
      override fun sshAgentConnectionStateChanged() {
        updateAccordingToConnectionState()
      }
    })

    val panel = panel {
      row {
        component(cardPanel).constraints(CCFlags.growX, CCFlags.pushX)
      }
    }

    return panel.withBorder(JBUI.Borders.emptyTop(12))
  }

  private fun updateAccordingToConnectionState() {
    if (connectionData.openSshAgentConnectionState == OpenSshAgentConnectionState.SUCCESS) {
      // The label is refreshed before showing the success card, so it names the credentials that
      // the connection ended with.
      successfullyConnectedLabel.text = message("sst.target.auth.step.note.successfully.connected.to.0.with.agent",
                                                connectionData.resultingCredentialsLine)
    }

    cardLayout.show(cardPanel, connectionData.openSshAgentConnectionState.name)
  }

  override fun reset() {
    super.reset()
    passwordKeyPairConfigurable.reset()
    updateAccordingToConnectionState()
  }

  override fun apply() {
    super.apply()

    // Form values are written only when agent login failed; on SUCCESS or CONNECTING the form's
    // contents are ignored.
    if (connectionData.openSshAgentConnectionState == OpenSshAgentConnectionState.FAILED) {
      passwordKeyPairConfigurable.apply()
    }
  }

  override fun disposeUIResources() {
    super.disposeUIResources()
    passwordKeyPairConfigurable.disposeUIResources()
  }

  fun validateInput() {
    if (connectionData.openSshAgentConnectionState == OpenSshAgentConnectionState.FAILED) {
      val dialogPanel = passwordKeyPairConfigurable.createComponent() as DialogPanel

      // Runs every validation callback and drops null results and warnings; the first remaining
      // error stops the wizard step with its message.
      val firstError = dialogPanel.validateCallbacks.mapNotNull { it() }.firstOrNull { !it.warning }

      if (firstError != null) {
        throw CommitStepException(firstError.message)
      }
    }
  }

  companion object {
    private fun surroundWithPanel(label: JBLabel, withSpinningWheel: Boolean): JPanel {
      // Lays out the label and an optional spinner left to right with an ICON_GAP between them.
      val textPanel = JPanel(HorizontalLayout(ICON_GAP)).apply {
        val insets = TargetEnvironmentWizard.defaultDialogInsets()
        // Combines a VGAP bottom gap with the dialog's top, left and right insets.
        border = JBUI.Borders.merge(JBUI.Borders.emptyBottom(VGAP),
                                    JBUI.Borders.empty(insets.top, insets.left, 0, insets.right),
                                    true)
        add(label)

        if (withSpinningWheel) {
          add(JBLabel(AnimatedIcon.Default()))
        }
      }

      // Placing the text row at NORTH keeps it at the top of the card instead of stretching it to
      // the card's height.
      return JPanel(BorderLayout()).apply {
        add(textPanel, BorderLayout.NORTH)
      }
    }
  }
}
