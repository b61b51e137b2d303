/*
 * Last Vagrant wizard step, labelled 3 of 3, which reuses the custom-tool step base with the
 * Vagrant title and goes back to the configuration step, not the introspection step.
 */
package com.jetbrains.plugins.remotesdk.target.vagrant.wizard

import com.intellij.execution.target.TargetCustomToolWizardStepBase
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle

internal class VagrantCustomToolStep(model: VagrantTargetWizardModel) : TargetCustomToolWizardStepBase<VagrantTargetWizardModel>(
  VAGRANT_WIZARD_TITLE,
  model) {
  override fun getInitStepDescription(): String =
    formatStepLabel(3, 3, RemoteSdkBundle.message("VagrantTargetStep.step.description"))

  override fun getStepId(): Any = ID

  override fun getPreviousStepId(): Any = VagrantTargetConfigurationStep.ID

  companion object {
    /**
     * The class object serves as the id, and the introspection step returns it as its next step
     * id.
     */
    @JvmStatic
    val ID: Any = VagrantCustomToolStep::class
  }
}
