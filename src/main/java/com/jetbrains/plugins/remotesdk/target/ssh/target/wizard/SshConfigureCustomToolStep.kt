/*
 * Supplies the final page of the SSH target wizard, editing the model's current target
 * configuration. Whether the model reports that an authentication step happened decides both the
 * back-navigation target and the step number in the label. The label text depends on whether the
 * model has a language configuration for introspection.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.execution.target.TargetCustomToolWizardStepBase
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentWizardStep.Companion.formatStepLabel
import com.intellij.execution.target.getRuntimeType
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import org.jetbrains.annotations.Nls

/**
 * Last step of the SSH target wizard: configures the project directory and, when available, the language runtime.
 */
class SshConfigureCustomToolStep(model: SshTargetWizardModel) : TargetCustomToolWizardStepBase<SshTargetWizardModel>(SSH_WIZARD_TITLE, model) {
  override fun getEditingTargetConfiguration(): TargetEnvironmentConfiguration {
    return model.currentTargetConfiguration
  }

  override fun getStepId(): Any {
    return ID
  }

  override fun getPreviousStepId(): Any {
    // Going back returns to the auth page only if it was shown; otherwise it returns straight to
    // the connection page.
    return if (model.authStepHappened()) SshTargetAuthStep.ID else SshTargetConnectionStep.ID
  }

  override fun getInitStepDescription(): String {
    // Gives 4 after an auth step and 3 without one, and the same value is passed twice.
    val step = if (model.authStepHappened()) 4 else 3
    return formatStepLabel(step, step, stepDescriptionMessage)
  }


  @get:Nls(capitalization = Nls.Capitalization.Sentence)
  private val stepDescriptionMessage: String
  private get() {
    // A null introspection config yields the project-directory-only text; otherwise the runtime
    // type's display name is inserted into the longer message.
    val languageRuntimeConfiguration = model.languageConfigForIntrospection
    return if (languageRuntimeConfiguration == null) {
      RemoteSdkBundle.message("sst.target.language.step.description.project.directory")
    }
    else RemoteSdkBundle.message("sst.target.language.step.description.project.directory.and.0.runtime.configuration", languageRuntimeConfiguration.getRuntimeType().displayName)
  }

  companion object {
    @JvmStatic
    val ID: Any = SshConfigureCustomToolStep::class
  }
}
