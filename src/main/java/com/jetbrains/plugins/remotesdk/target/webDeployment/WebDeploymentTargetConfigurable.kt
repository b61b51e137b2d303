/*
 * Builds the settings panel for a web deployment target, with an SSH server combo box bound to the
 * target configuration and a button that tests the connection. The button calls the base class's
 * handler. The overridden doTestConnection runs a blocking test, then posts the result to the UI
 * thread. There, setting connectionStatus notifies the registered listeners so the status labels
 * can update.
 */
package com.jetbrains.plugins.remotesdk.target.webDeployment

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.ui.unified.SshConfigComboBox
import com.intellij.ssh.ui.unified.SshConfigVisibility
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.not
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetConfigurableBase
import java.awt.Dimension
import java.util.concurrent.TimeUnit

class WebDeploymentTargetConfigurable(project: Project, config: WebDeploymentTargetEnvironmentConfiguration)
  : SshTargetConfigurableBase(project, config) {
  /**
   * Every assignment fires connectionCheckEvent on the dispatcher's listeners, even one that
   * repeats the current value. The cast assumes the multicaster implements Listener.
   */
  override var connectionStatus: ConnectionStatus = ConnectionStatus.NON_REQUESTED
    set(value) {
      field = value
      (eventDispatcher.multicaster as Listener).connectionCheckEvent()
    }

  override fun createPanel(): DialogPanel = panel {
    // Lists only application-level SSH configs. The combo is created inside the builder, so each
    // createPanel call gets a new instance tied to comboBoxDisposable.
    sshConfigCombo = SshConfigComboBox(project, comboBoxDisposable, SshConfigVisibility.App)
    row(RemoteSdkBundle.message("label.ssh.server")) {
      sshConfigCombo.reload()
      // Sets the width to 200 pixels and keeps the combo's own preferred height.
      sshConfigCombo.preferredSize = Dimension(200, sshConfigCombo.preferredSize.height)
      sshConfigCombo.select(config.findSshConfig(project))
      // The combo is shown disabled, but the binding still loads the config's SSH config on reset.
      // On apply, it passes the selection to setSshConfig, which keeps only the config's name.
      cell(sshConfigCombo).applyToComponent {
        setTextFieldPreferredWidth(36)
      }.enabled(false)
        .bind(SshConfigComboBox::getSelectedSshConfig, SshConfigComboBox::select, MutableProperty(
          getter = { config.findSshConfig(project) },
          setter = { config.setSshConfig(it) }))
    }
    row("") {
      // The button is disabled while connectionInProgress is true, so a second test can't start
      // until the first one ends.
      button(RemoteSdkBundle.message("ssh.target.button.test.connection")) {
        onTestConnectionButtonClicked()
      }.enabledIf(!connectionInProgress)
      connectionStatusLabels()
    }
  }

  override fun doTestConnection(credentials: RemoteCredentials, modalityState: ModalityState) {
    // Blocks the calling thread for up to 10 seconds while waiting for the connection. The Boolean
    // result goes to reportTestResult.
    val test = RemoteSdkUtil.doTestConnection(project,
      credentials,
      10,
      TimeUnit.SECONDS)
    reportTestResult(test, modalityState)
  }

  private fun reportTestResult(success: Boolean, modalityState: ModalityState) {
    // invokeLater with the caller's modality state makes the setter and its listener event run on
    // the UI thread, including while a modal dialog shows this panel.
    ApplicationManager.getApplication().invokeLater({
                                                      if (success) {
                                                        connectionStatus = ConnectionStatus.SUCCESS
                                                      }
                                                      else {
                                                        connectionStatus = ConnectionStatus.FAILURE
                                                      }
                                                    }, modalityState)
  }
}
