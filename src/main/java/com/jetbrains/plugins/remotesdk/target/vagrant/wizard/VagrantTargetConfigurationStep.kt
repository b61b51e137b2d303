/*
 * First wizard step, labelled 1 of 3, which hosts the Vagrant target configurable built from the
 * model's subject. User activity in the step's component applies the configurable and refreshes
 * the step state, and so does the retrieval of connection parameters. On Next the configurable is
 * applied, checked through its DialogPanel validators and a non-blank Vagrant folder check, and an
 * unset language type is taken from it. Finish is always refused. createMainPanel assigns the
 * lateinit configurable, which _init and the other members rely on.
 */
package com.jetbrains.plugins.remotesdk.target.vagrant.wizard

import com.intellij.execution.target.getTargetType
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.ide.wizard.CommitStepException
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.UserActivityWatcher
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import com.jetbrains.plugins.remotesdk.target.vagrant.VagrantTargetConfigurable
import com.jetbrains.plugins.remotesdk.target.vagrant.VagrantTargetType

import javax.swing.JComponent

internal class VagrantTargetConfigurationStep(model: VagrantTargetWizardModel) : VagrantStepBase(model) {
  private lateinit var configurable: VagrantTargetConfigurable

  private var watcher: UserActivityWatcher? = null

  init {
    stepDescription = formatStepLabel(1, 3, RemoteSdkBundle.message("VagrantTargetStep.step.description"))
  }

  override fun _init() {
    super._init()
    // The watcher is registered on the step's component, so user activity inside it triggers the
    // listener added below.
    with(UserActivityWatcher()) {
      register(component)
      watcher = this
    }
    watcher?.addUserActivityListener {
      // Applies the edit through the configurable first, then notifies listeners so completeness
      // is checked again.
      configurable.apply()
      fireStateChanged()
    }
    configurable.addConnectionParametersRetrievedListener {
      fireStateChanged()
    }
  }

  override fun getPreferredFocusedComponent(): JComponent? {
    return configurable.preferredFocusedComponent
  }

  override fun getStepId(): Any = ID

  override fun getNextStepId(): Any = VagrantIntrospectVirtualMachineStep.ID

  override fun getPreviousStepId(): Any? = null

  override fun isComplete(): Boolean = configurable.isComplete

  override fun doCommit(commitType: AbstractWizardStepEx.CommitType?) {
    configurable.apply()
    // Finish throws so the wizard cannot end here, and Next validates. Any other commit type only
    // applies.
    when (commitType) {
      AbstractWizardStepEx.CommitType.Finish -> throw CommitStepException(RemoteSdkBundle.message("VagrantTargetConfigurationStep.cannot.finish.now"))
      AbstractWizardStepEx.CommitType.Next -> {
        checkConfiguration()
        // A language type that is already set is kept, and only a null one is filled from the
        // configurable's primary language.
        if (model.languageType == null) {
          model.languageType = configurable.primaryLanguage
        }
        watcher = null
      }
      else -> {}
    }
  }

  private fun checkConfiguration() {
    validateConfigurable()
    // A null or blank vagrantFolder fails the commit with its own message, even when the panel
    // validation passed.
    model.subject.vagrantFolder.run {
      if (isNullOrBlank()) {
        throw CommitStepException(RemoteSdkBundle.message("dialog.message.vagrant.instance.folder.not.specified"))
      }
    }
  }

  private fun validateConfigurable() {
    // Runs every validate callback of the panel and drops null results. The first result that is
    // not a warning fails the commit, while warnings alone let it go on.
    val validationInfo = (configurable.createComponent() as DialogPanel).validateCallbacks.mapNotNull { it() }.firstOrNull { !it.warning }
    if (validationInfo != null) {
      throw CommitStepException(validationInfo.message)
    }
  }

  override fun createMainPanel(): JComponent {
    val targetType = model.subject.getTargetType() as VagrantTargetType
    configurable = targetType.createConfigurable(model.project, model.subject, null, null)
    return configurable.createComponent()!!
  }

  override fun dispose() {
    super.dispose()
    watcher = null
  }

  companion object {
    @JvmStatic
    val ID: Any = VagrantTargetConfigurationStep::class
  }
}
