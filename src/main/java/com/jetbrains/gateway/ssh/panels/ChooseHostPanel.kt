/*
 * Lets the user pick or type an SSH host as one stage of a multistage wizard, and checks the
 * connection before the wizard moves on. A combo box model lists a placeholder config followed by
 * the configs registered with SshConfigManager. The form fields are PropertyGraph properties that
 * read from the config held by editSshConfig and write each change back into it. onEnter
 * preselects a host; a forward leave validates the fields, registers an unregistered selection,
 * authenticates, stores the result in the context, and then runs a worker under modal progress.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.rd.util.withModalProgressContext
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.util.Disposer
import com.intellij.remote.AuthType.KEY_PAIR
import com.intellij.remote.AuthType.OPEN_SSH
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.application
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.HostDeployInputs
import com.jetbrains.gateway.ssh.SshMultistagePanelContext
import com.jetbrains.gateway.ssh.SshRecentConnectionsManager
import com.jetbrains.gateway.welcomeScreen.MultistagePanel
import com.jetbrains.gateway.welcomeScreen.MultistagePanelContainer
import javax.swing.BorderFactory
import javax.swing.JComponent
import kotlin.ReplaceWith

class ChooseHostPanel : MultistagePanel<SshMultistagePanelContext> {
  /**
   * Placeholder entry with port 22 and OpenSSH auth. It is the first item in the picker and the
   * config that the form fields edit.
   */
  internal val mockSshConfig: SshConfig =
    SshConfig(true).also {
      it.port = 22
      it.authType = OPEN_SSH
    }

  /**
   * Parent for the form's validators and for the lifetime of the modal progress run in
   * onGoingToLeave.
   */
  internal val disposable: Disposable = Disposer.newDisposable()
  /**
   * Starts as the placeholder plus the registered configs, and is rebuilt by
   * updateComboboxAndButtons.
   */
  internal var hostPickerModel: CollectionComboBoxModel<SshConfig> =
    CollectionComboBoxModel(getAvailableSshConfigs())
  internal val propertyGraph = PropertyGraph()
  internal val editModeProperty = AtomicBooleanProperty(true)
  private var savePassOnlyInMemory = true
  internal val editModeEnabledPredicate = ChooseHostPanelEditModeEnabledPredicate(this)
  /**
   * Resolves lazily to the placeholder. The field properties below take their initial values from
   * this config, and their afterChange handlers write typed values back into it.
   */
  internal val editSshConfig = propertyGraph.lazyProperty { mockSshConfig }
  internal val usernameProperty = propertyGraph.lazyProperty { editSshConfig.get().username }
    .apply { afterChange { editSshConfig.get().username = it } }

  internal val hostProperty = propertyGraph.lazyProperty { editSshConfig.get().host }
    .apply { afterChange { editSshConfig.get().host = it } }

  internal val portProperty = propertyGraph.lazyProperty { editSshConfig.get().port }
    .apply { afterChange { editSshConfig.get().port = it } }

  internal val keyPathProperty = propertyGraph.lazyProperty { editSshConfig.get().keyPath }
    .apply { afterChange { editSshConfig.get().keyPath = it } }

  /**
   * True maps to KEY_PAIR. False resets to OPEN_SSH only when the current type is KEY_PAIR, so any
   * other auth type is kept as it is.
   */
  internal val keyTypeProperty =
    propertyGraph.lazyProperty { editSshConfig.get().authType == KEY_PAIR }
      .apply {
        afterChange {
          if (it) editSshConfig.get().authType = KEY_PAIR
          else if (editSshConfig.get().authType == KEY_PAIR) editSshConfig.get().authType = OPEN_SSH
        }
      }

  internal var usernameValidator: ComponentValidator? = null
  internal var hostValidator: ComponentValidator? = null

  override fun provideParentContainer(parent: MultistagePanelContainer<SshMultistagePanelContext>) {
    super.provideParentContainer(parent)
  }

  /**
   * Later assignments win. A config already in the context overrides the latest recent connection,
   * which overrides the sole registered config.
   */
  override fun onEnter(context: SshMultistagePanelContext, isForward: Boolean) {
    if (SshConfigManager.getInstance(null).configs.size == 1) hostPickerModel.selectedItem = SshConfigManager.getInstance(null).configs[0]
    val recentModelsList = SshRecentConnectionsManager.getInstance().getRecentConnections()
    if (recentModelsList.isNotEmpty() && recentModelsList.last().projects.isNotEmpty()) hostPickerModel.selectedItem = recentModelsList.last().projects.last().sshConfig
    if(context.sshConfig != null) {
      selectSshConfig(context.sshConfig!!)
    }
  }

  /**
   * Rebuilds the picker after the settings dialog or a successful check. It looks for an item
   * whose id matches the selection and falls back to the placeholder when none matches. A
   * placeholder selection is then replaced by the last project of the latest recent connection, if
   * one exists.
   */
  private fun updateComboboxAndButtons() {
    hostPickerModel.removeAll()
    hostPickerModel.add(getAvailableSshConfigs())
    if(hostPickerModel.selected != null) hostPickerModel.selectedItem = hostPickerModel.items.firstOrNull {
      it.id == hostPickerModel.selected?.id
    } ?: mockSshConfig
    SshRecentConnectionsManager.getInstance().getRecentConnections().let {
      if(it.isNotEmpty() && it.last().projects.isNotEmpty() && hostPickerModel.selectedItem==mockSshConfig) hostPickerModel.selectedItem = it.last().projects.last().sshConfig
    }
    // Notifies the combo box of the new contents before the fields are refilled and both
    // navigation buttons are enabled.
    hostPickerModel.allContentsChanged()
    updateUiFromSelectedConfig()
    canGoBackAndForthConsumer.invoke(true, true)
  }

  // the placeholder config always comes first, followed by the registered ones
  private fun getAvailableSshConfigs(): List<SshConfig> {
    val configs = arrayListOf(mockSshConfig)
    configs.addAll(SshConfigManager.getInstance(null).configs)
    return configs
  }

  /**
   * Any Throwable from setting the selection is swallowed, so callers carry on regardless.
   */
  private fun selectSshConfig(sshConfig: SshConfig) {
    try {
      hostPickerModel.selectedItem = sshConfig
    }catch (e: Throwable) {}
  }

  override fun backButtonText(): String = GatewayBundle.message("ssh.back")

  override fun forwardButtonText(): String = GatewayBundle.message("ssh.check.and.continue")

  override fun shouldSkip(context: SshMultistagePanelContext, isForward: Boolean): Boolean {
    return false
  }

  /**
   * invokeAndWait blocks until the settings runnable has finished, so the rebuild sees any configs
   * added or removed in it.
   */
  internal fun createOpenSettingsAction(): DumbAwareAction {
    return object : DumbAwareAction(AllIcons.Actions.InlayGear) {
      override fun actionPerformed(e: AnActionEvent) {
        application.invokeAndWait(ChooseHostPanelOpenSshSettings)
        updateComboboxAndButtons()
      }
    }
  }

  /**
   * Going back is never blocked. Returning false keeps the wizard on this stage, which happens on
   * validation errors, an empty selection or a failed authentication.
   */
  override suspend fun onGoingToLeave(context: SshMultistagePanelContext, isForward: Boolean): Boolean {
    if (!isForward) return true
    usernameValidator?.revalidate()
    hostValidator?.revalidate()
    // From here on, each edit of the username or host re-runs its validator, so errors clear as
    // the user types.
    usernameProperty.afterChange { usernameValidator?.revalidate() }
    hostProperty.afterChange { hostValidator?.revalidate() }
    if(hostValidator?.validationInfo != null || usernameValidator?.validationInfo != null) return false
    val selectedSshConfig1 = hostPickerModel.selected ?: return false
    // A selection the manager does not hold, such as the placeholder, is registered first, so that
    // authentication and later stages use the registered instance.
    val registeredSshConfig = if (SshConfigManager.getInstance(null).configs.contains(selectedSshConfig1)) {
      selectedSshConfig1
    } else {
      registerConfig(selectedSshConfig1)
    }
    val status = SshAuthenticationUi.checkConnectionAndAuthenticate(registeredSshConfig)
    if(!status.isSucceeded) return false
    updateComboboxAndButtons()
    selectSshConfig(registeredSshConfig)
    context.sshConfig = registeredSshConfig
    context.deployData = HostDeployInputs.WithHostInfo(registeredSshConfig)
    // The stage's answer is the worker's result. It runs under a modal progress with an empty
    // title, and its lifetime ends when disposable is disposed.
    return withModalProgressContext("", lifetime = disposable.createLifetime(), action = ChooseHostPanelCheckHostAndDeployWorker(context))
  }

  /**
   * When savePassOnlyInMemory is true, its initial value, the password and passphrase are passed
   * to register as null. The store flags are still passed through from the credentials.
   */
  private fun registerConfig(sshConfig: SshConfig): SshConfig {
    val credentials = sshConfig.copyToCredentials()
    val pw = if (savePassOnlyInMemory) null else credentials.password
    val pph = if (savePassOnlyInMemory) null else credentials.passphrase
    return SshConfigManager.getInstance(null).register(false, sshConfig.host, sshConfig.port.toString(), "", sshConfig.username, sshConfig.authType, pw, pph, credentials.isStorePassword, credentials.isStorePassphrase, sshConfig.keyPath, null)
  }

  @Deprecated(
    message = "Implement suspending variant onGoingToLeave",
    replaceWith = ReplaceWith("onGoingToLeave"),
  )
  override fun onLeave(context: SshMultistagePanelContext, isForward: Boolean) = super.onLeave(context, isForward)

  var newConnection = false

  /**
   * Needs a selection, and the !! throws on null. Each set fires the afterChange handlers, so the
   * selected config's values are copied into the config held by editSshConfig.
   */
  internal fun updateUiFromSelectedConfig() {
    val selectedSshConfig = hostPickerModel.selected!!
    usernameProperty.set(selectedSshConfig.username)
    hostProperty.set(selectedSshConfig.host)
    portProperty.set(selectedSshConfig.port)
    keyTypeProperty.set(selectedSshConfig.authType == KEY_PAIR)
    keyPathProperty.set(selectedSshConfig.keyPath)
  }

  /**
   * Does nothing until init supplies the wizard's callback.
   */
  private var canGoBackAndForthConsumer: (Boolean, Boolean) -> Unit = ChooseHostPanelNoOpBackAndForthConsumer
  override fun init(context: SshMultistagePanelContext, canGoBackAndForthConsumer: (Boolean, Boolean) -> Unit) {
    this.canGoBackAndForthConsumer = canGoBackAndForthConsumer
    panel.apply()
  }

  /**
   * Selects the placeholder and refreshes the fields from it. It then overwrites the user, host
   * and port, which the property handlers write into the edited config.
   */
  fun fillConfigData(host: String, user: String, port: Int) {
    selectSshConfig(mockSshConfig)
    updateUiFromSelectedConfig()
    usernameProperty.set(user)
    hostProperty.set(host)
    portProperty.set(port)
  }

  internal var keyInputFieldVisible = false
  /**
   * The form is built against this panel's properties. Its validators are registered under
   * disposable, which lets onGoingToLeave read and revalidate them.
   */
  private val panel = panel(ChooseHostPanelHostForm(this@ChooseHostPanel)).apply {
    isOpaque = false
    border = BorderFactory.createEmptyBorder(20, 24, 5, 24)
    registerValidators(disposable)
  }

  override fun getComponent(context: SshMultistagePanelContext): JComponent = panel

  companion object {
    private val logger = Logger.getInstance(ChooseHostPanel::class.java)
  }
}
