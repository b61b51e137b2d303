/*
 * Builds the settings form for a Vagrant target: a folder row, a machine-name row, a host URL
 * label and a status panel. Choosing a folder calls vagrantSelected, which may switch into
 * multi-machine mode by filling and showing the machine combo box. It then calls updateStatus,
 * which asks VagrantSupport for settings asynchronously and passes the retry count to a callback.
 * Multi-machine mode is read directly from the combo box's visibility, so createPanel must run
 * before any method that touches the lateinit fields. useVagrantSettings stores found credentials
 * and notifies registered listeners.
 */
package com.jetbrains.plugins.remotesdk.target.vagrant

import com.google.common.collect.Iterables
import com.google.common.collect.Lists
import com.google.common.util.concurrent.Futures
import com.intellij.execution.target.BrowsableTargetEnvironmentType
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentWizard
import com.intellij.execution.target.getTargetType
import com.intellij.openapi.components.service
import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.text.StringUtil
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.VagrantBasedCredentialsHolder
import com.intellij.remote.VagrantSupport
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.StatusPanel
import com.intellij.ui.layout.CCFlags
import com.intellij.ui.layout.panel
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import com.jetbrains.plugins.remotesdk.ui.CreateRemoteSdkUIUtil
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.awt.event.ItemEvent
import java.awt.event.ItemListener
import javax.swing.JLabel

class VagrantTargetConfigurable(
  internal val project: Project,
  internal val config: VagrantEnvironmentConfiguration,
  internal var primaryLanguage: LanguageRuntimeType<*>?,
) : BoundConfigurable(config.displayName, config.getTargetType().helpTopic),
    BrowsableTargetEnvironmentType.ConfigurableCurrentConfigurationProvider {
  /**
   * Written only by setVagrantCredentials.
   */
  private var vagrantCredentials: VagrantBasedCredentialsHolder? = null

  private val statusPanel = StatusPanel()

  /**
   * Not assigned in this class's own code; reading it before it is assigned throws
   * UninitializedPropertyAccessException.
   */
  internal lateinit var vagrantInstanceTextField: TextFieldWithBrowseButton
  /**
   * Same lateinit rule as the folder field; its visibility doubles as the multi-machine flag.
   */
  internal lateinit var machineNameComboBox: ComboBox<String>
  /**
   * Assigned while createPanel builds the host URL row.
   */
  internal lateinit var vagrantHostUrl: JLabel
  internal val vagrantSupport = service<VagrantSupport>()
  private val connectionParametersRetrievedListeners = mutableListOf<ActionListener>()

  /**
   * A visible combo box whose selection is the leading null entry makes this false even when a URL
   * is shown.
   */
  internal val isComplete: Boolean
    get() = vagrantHostUrl.text.isNotBlank() && (!machineNameComboBox.isVisible || machineNameComboBox.selectedItem != null)

  override fun createPanel(): DialogPanel =
    panel {
      row(RemoteSdkBundle.message("vagrant.instance.folder.label"), init = VagrantTargetConfigurableInstanceFolderRow(this@VagrantTargetConfigurable))
      row(RemoteSdkBundle.message("vagrant.machine.name.label"), init = VagrantTargetConfigurableMachineNameRow(this@VagrantTargetConfigurable))
      row(RemoteSdkBundle.message("vagrant.host.url.label")) {
        vagrantHostUrl = label("").component
      }
      row {
        statusPanel(CCFlags.growX)
      }
    }.apply {
      border = JBUI.Borders.empty(12, TargetEnvironmentWizard.defaultDialogInsets().right)
      // Starts in single-machine mode; isVagrantMultipleMachines stays false until
      // setMultipleMachinesMode shows the combo box.
      setVagrantMachineSelectionVisible(false)
    }

  internal fun vagrantSelected(vagrantFolder: String, machineName: String?) {
    val loadConfigAction: StatusPanel.Action = statusPanel.progress(RemoteSdkBundle.message("loading.vagrant.config"))
    // Clearing the URL makes isComplete false until new settings arrive.
    vagrantHostUrl.text = ""

    // With a name given in single mode, the form only checks whether it must switch to
    // multi-machine mode, then loads settings for that name.
    if (StringUtil.isNotEmpty(machineName)) {
      if (!isVagrantMultipleMachines) {
        initVagrantMachineSelection(vagrantFolder, machineName)
      }
    }
    else {
      if (!isVagrantMultipleMachines) {
        // Without a name, a folder with machines ["a", "b"] switches to multi-machine mode, and
        // the load then fails below because a null name is ambiguous.
        var names: List<String> = vagrantSupport.getMachineNames(vagrantFolder)
        if (names.size > 1) {
          setMultipleMachinesMode(vagrantFolder, machineName, names)
        }
      }

      // Also reached when the combo box was already visible but nothing is selected.
      if (isVagrantMultipleMachines) {
        loadConfigAction.failed(RemoteSdkBundle.message("dialog.message.multiple.machine.configuration.detected.please.select.machine.name"))
        return
      }
    }
    updateStatus(vagrantFolder, machineName, loadConfigAction, 0)
  }

  // Gives up once the retry count exceeds the limit
  internal fun updateStatus(vagrantFolder: String, machineName: String?, loadConfigAction: StatusPanel.Action, recursion: Int) {
    // Starting from 0, this allows at most six settings requests per selection.
    if (recursion > 5) {
      loadConfigAction.failed(RemoteSdkBundle.message("dialog.message.couldn.t.connect.to.vagrant"))
      return
    }
    val vagrantSettings = vagrantSupport.computeVagrantSettings(project, vagrantFolder, machineName)
    // The callback runs on the application thread pool, not the UI thread.
    Futures.addCallback(vagrantSettings,
                        VagrantTargetConfigurableSettingsCallback(this, loadConfigAction, vagrantFolder, machineName, recursion),
                        AppExecutorUtil.getAppExecutorService())
  }

  internal fun initVagrantMachineSelection(vagrantFolder: String, machineName: String?): Boolean {
    val names: List<String> = vagrantSupport.getMachineNames(vagrantFolder)

    if (names.size > 1) {
      setMultipleMachinesMode(vagrantFolder, machineName, names)
      return true
    }
    return false
  }

  private fun setMultipleMachinesMode(vagrantFolder: String, machineName: String?, names: List<String>) {
    // Removing old listeners first means the model and selection changes below don't fire
    // vagrantSelected with a stale folder, and listeners don't pile up on repeated calls.
    for (l in machineNameComboBox.itemListeners) {
      machineNameComboBox.removeItemListener(l)
    }
    // A leading null entry lets the user choose no machine, which isComplete treats as incomplete.
    machineNameComboBox.model = CollectionComboBoxModel<String?>(Lists.newArrayList(Iterables.concat(listOf<String?>(null), names)))
    machineNameComboBox.selectedItem = machineName
    machineNameComboBox.addItemListener(ItemListener { e: ItemEvent? -> vagrantSelected(vagrantFolder, this.vagrantMachineName) })
    // This may be reached from a non-UI thread, so the visibility change is posted to the UI
    // thread when needed.
    UIUtil.invokeLaterIfNeeded { this.setVagrantMachineSelectionVisible(true) }
  }

  private val vagrantMachineName: String?
    get() {
      // In single-machine mode this always returns null, whatever the combo box still holds.
      if (!isVagrantMultipleMachines) {
        return null
      }
      val selectedItem = machineNameComboBox.selectedItem
      return if (selectedItem != null) selectedItem.toString() else null
    }

  internal fun setVagrantMachineSelectionVisible(value: Boolean) {
    machineNameComboBox.isVisible = value
  }

  private val isVagrantMultipleMachines: Boolean
    get() = machineNameComboBox.isVisible

  internal fun useVagrantSettings(credentials: RemoteCredentials?, instanceFolder: String, machineName: String?) {
    setVagrantCredentials(credentials,
                          VagrantBasedCredentialsHolder(instanceFolder, machineName))
    vagrantInstanceTextField.text = instanceFolder
    // Mirrors vagrantSelected: a named machine in single mode may still trigger multi-machine
    // mode.
    if (StringUtil.isNotEmpty(machineName) && !isVagrantMultipleMachines) {
      initVagrantMachineSelection(instanceFolder, machineName)
    }
  }

  private fun setVagrantCredentials(credentials: RemoteCredentials?, vagrantCredentials: VagrantBasedCredentialsHolder) {
    this.vagrantCredentials = vagrantCredentials
    val validator: Runnable? = null
    CreateRemoteSdkUIUtil.useReferencedCredentials(project, statusPanel, validator, credentials, vagrantHostUrl, vagrantHostUrl, Runnable {
      if (!vagrantSupport.checkVagrantRunning(vagrantCredentials.vagrantFolder, vagrantCredentials.machineName, true)
      ) {
        validator?.run()
      }
    })
    // Listeners hear only about non-null credentials.
    if (credentials != null) {
      fireConnectionParametersRetrievedListeners()
    }
  }

  fun addConnectionParametersRetrievedListener(listener: ActionListener) {
    connectionParametersRetrievedListeners.add(listener)
  }

  private fun fireConnectionParametersRetrievedListeners() {
    connectionParametersRetrievedListeners.forEach {
      // Each listener gets an event whose source is this configurable and whose command is
      // CONNECTION_PARAMETERS_RETRIEVED.
      it.actionPerformed(ActionEvent(this, ActionEvent.ACTION_FIRST, CONNECTION_PARAMETERS_RETRIEVED))
    }
  }

  override fun getCurrentConfiguration(): TargetEnvironmentConfiguration {
    return config.copyToTempConfig(project)
  }

  companion object {
    /**
     * Listeners can compare ActionEvent.actionCommand against this string.
     */
    private const val CONNECTION_PARAMETERS_RETRIEVED = "connectionParametersRetrieved"
  }
}
