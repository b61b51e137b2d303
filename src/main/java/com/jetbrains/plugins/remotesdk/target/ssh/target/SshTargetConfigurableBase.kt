/*
 * Provides the shared base for an SSH target settings page: it holds the SSH configuration combo
 * box, runs a connection check and shows its progress and outcome as labels. A click sets the
 * status to CONNECTING, checks the selected credentials on the calling thread, and on success
 * hands them to the subclass's doTestConnection on a pooled thread. The status labels are tied to
 * predicates that compare the subclass-held status with a fixed value and are re-evaluated
 * whenever eventDispatcher delivers connectionCheckEvent. Those listeners and the combo box hang
 * on comboBoxDisposable, which is released in disposeUIResources.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.execution.target.BrowsableTargetEnvironmentType
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.getTargetType
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.SshBackendLibrary
import com.intellij.ssh.config.unified.SshCredentialsVerifier
import com.intellij.ssh.ui.unified.SshConfigComboBox
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.JBColor
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.layout.InnerCell
import com.intellij.util.EventDispatcher
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.ui.UIUtil
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle

import java.awt.Color
import java.util.EventListener

import javax.swing.JLabel

abstract class SshTargetConfigurableBase(val project: Project, val config: SshTargetEnvironmentConfigurationBase) :
  BoundConfigurable(getDisplayName(config, project),
                    config.getTargetType().helpTopic),
  BrowsableTargetEnvironmentType.ConfigurableCurrentConfigurationProvider {

  @Suppress("MemberVisibilityCanBePrivate", "HardCodedStringLiteral")
  enum class ConnectionStatus {
    NON_REQUESTED,
    CONNECTING,
    SUCCESS,
    FAILURE
  }

  interface Listener : EventListener {
    fun connectionCheckEvent()
  }

  /**
   * Parent for the combo box and for every predicate listener; once disposed, label visibility no
   * longer follows connection events.
   */
  val comboBoxDisposable: Disposable = Disposer.newDisposable("${this::class.java.simpleName}.comboBoxDisposable")

  protected val eventDispatcher: EventDispatcher<Listener> = EventDispatcher.create(Listener::class.java)
  /**
   * The predicates read this on each invoke, but labels only refresh when listeners receive
   * connectionCheckEvent, so a status change alone does not update them.
   */
  protected abstract var connectionStatus: ConnectionStatus
  /**
   * Set by the panel builder before the form is used; reading it earlier, as the click handler and
   * getCurrentConfiguration do, throws UninitializedPropertyAccessException.
   */
  lateinit var sshConfigCombo: SshConfigComboBox

  val connectionInProgress: ComponentPredicate = ConnectionStatusPredicate(ConnectionStatus.CONNECTING)
  protected val connectionSuccessful: ComponentPredicate = ConnectionStatusPredicate(ConnectionStatus.SUCCESS)
  protected val connectionFailed: ComponentPredicate = ConnectionStatusPredicate(ConnectionStatus.FAILURE)

  @Suppress("UseJBColor")
  fun onTestConnectionButtonClicked() {
    // Set before validation so the checking label appears at once; each early return below puts it
    // back to NON_REQUESTED so the spinner does not stay up.
    connectionStatus = ConnectionStatus.CONNECTING
    // Captured on the clicking thread so the background check can post its result back under the
    // same modality.
    val st = ModalityState.current()
    // Null when nothing is selected or the selection carries no UI data, which ends the check with
    // a warning.
    val credentials: RemoteCredentials? = sshConfigCombo.selectedUiDataAndName?.first?.copyToCredentials()
    if (credentials == null) {
      Messages.showWarningDialog(
        sshConfigCombo,
        RemoteSdkBundle.message("ssh.target.dialog.message.please.choose.ssh.server"),
        RemoteSdkBundle.message("ssh.target.dialog.title.rsync.connection.check")
      )
      connectionStatus = ConnectionStatus.NON_REQUESTED
      return
    }

    // Returns null when the credentials hold the needed authentication data; otherwise its message
    // is shown and the check stops.
    val errorMessageAndField = SshCredentialsVerifier.validateAuthDataProvided(
      credentials,
      500L,
      SshBackendLibrary.get()
    )

    if (errorMessageAndField != null) {
      Messages.showWarningDialog(
        sshConfigCombo,
        RemoteSdkBundle.message("ssh.target.dialog.message.please.edit.ssh.server.0", errorMessageAndField.errorMessage),
        RemoteSdkBundle.message("ssh.target.dialog.title.rsync.connection.check")
      )
      connectionStatus = ConnectionStatus.NON_REQUESTED
      return
    }

    // The method returns while the status is still CONNECTING; setting the final status is left to
    // doTestConnection.
    ApplicationManager.getApplication().executeOnPooledThread { doTestConnection(credentials, st) }
  }

  @RequiresBackgroundThread
  protected abstract fun doTestConnection(credentials: RemoteCredentials, modalityState: ModalityState)

  protected fun InnerCell.connectionStatusLabels() = connectionStatusLabels { text: String, visibility: ComponentPredicate ->
    label(text).visibleIf(visibility).component
  }

  fun Row.connectionStatusLabels() = connectionStatusLabels { text: String, visibility: ComponentPredicate ->
    label(text).visibleIf(visibility).component
  }

  /**
   * Each label is visible only while its predicate holds, so at most one shows at a time and none
   * shows for NON_REQUESTED.
   */
  private fun connectionStatusLabels(label: (String, ComponentPredicate) -> JLabel) {
    label(RemoteSdkBundle.message("ssh.target.label.checking"), connectionInProgress).apply {
      foreground = UIUtil.getLabelDisabledForeground()
      icon = AnimatedIcon.Default()
    }
    label(RemoteSdkBundle.message("ssh.target.label.connected"), connectionSuccessful).apply {
      foreground = SUCCESSFUL_CONNECTION_COLOR
      icon = AllIcons.Actions.Commit
    }
    label(RemoteSdkBundle.message("ssh.target.label.error.occurred"), connectionFailed).apply {
      icon = AllIcons.General.Error
    }
  }

  @Suppress("UseJBColor")
  companion object {
    /**
     * Theme-overridable color whose fallback is a twice-darkened green in light themes and RGB 98,
     * 150, 85 in dark ones.
     */
    val SUCCESSFUL_CONNECTION_COLOR: JBColor = JBColor.namedColor("SshRemoteRun.successfulConnectionInfoLabel",
                                                                  JBColor(Color.GREEN.darker().darker(), Color(98, 150, 85)))

    @NlsContexts.ConfigurableName
    private fun getDisplayName(config: SshTargetEnvironmentConfigurationBase, project: Project): String {
      val credentials = config.findRemoteCredentials(project)
      credentials?.let {
        return RemoteSdkBundle.message("configurable.name.ssh.to.0.1", it.host, it.port)
      }

      return RemoteSdkBundle.message("configurable.name.ssh.to.undefined.location")
    }
  }

  override fun disposeUIResources() {
    super.disposeUIResources()
    // Disposing removes the listeners that ConnectionStatusPredicate registered on
    // eventDispatcher.
    Disposer.dispose(comboBoxDisposable)
  }

  /**
   * Returns a temporary copy that carries the currently selected, possibly unsaved SSH data rather
   * than what is stored in config.
   */
  override fun getCurrentConfiguration(): TargetEnvironmentConfiguration = config.copyToTempConfig(project).apply {
    tempSshData = sshConfigCombo.selectedUiDataAndName?.first
  }

  // Holds while the current connection status equals [status]; re-evaluated on every connection check event.
  private inner class ConnectionStatusPredicate(val status: ConnectionStatus) : ComponentPredicate() {
    override fun invoke(): Boolean = connectionStatus == status

    override fun addListener(listener: (Boolean) -> Unit) {
      // Each event passes the freshly computed result, even when it has not changed.
      eventDispatcher.addListener(object : Listener {
        override fun connectionCheckEvent() {
          listener(invoke())
        }
      }, comboBoxDisposable)
    }
  }
}
