package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.execution.target.TargetEnvironmentWizardStepKt
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import javax.swing.JComponent

/**
 * Second step for a new server: shows whether the SSH agent could log in and, when it could not,
 * asks for a password or a key pair.
 */
class SshTargetAuthStep(model: SshTargetWizardModel) : SshTargetStepBase(model) {
  /**
   * Assigned in createMainPanel; _init and doCommit use it without a check, so they rely on the
   * panel having been created first, or the lateinit property throws.
   */
  private lateinit var configurable: SshTargetAuthConfigurable

  override fun getStepId(): Any = ID

  override fun getPreviousStepId(): Any = SshTargetConnectionStep.ID

  override fun getNextStepId(): Any = SshTargetIntrospectionStep.ID

  override fun _init() {
    super._init()
    stepDescription = TargetEnvironmentWizardStepKt.formatStepLabel(2, 4, RemoteSdkBundle.message("sst.target.auth.step.description"))
    // Reloads the form from the connection data each time the step is shown, so going back and
    // forth shows what was last applied.
    configurable.reset()
  }

  /** Next waits until the agent check has finished. */
  override fun isComplete(): Boolean =
    model.connectionData.openSshAgentConnectionState != ConnectionData.OpenSshAgentConnectionState.CONNECTING

  override fun createMainPanel(): JComponent {
    configurable = SshTargetAuthConfigurable(model.project, model.connectionData)
    // Re-evaluates isComplete whenever the agent check changes state, so Next turns on once it
    // leaves CONNECTING.
    model.connectionData.addSshAgentConnectionListener(object : ConnectionData.Listener {
      override fun sshAgentConnectionStateChanged() {
        fireStateChanged()
      }
    })
    return configurable.createComponent()
  }

  override fun doCommit(commitType: AbstractWizardStepEx.CommitType?) {
    // Applied on every commit, before any validation, so the typed input reaches the connection
    // data whichever way the user leaves.
    configurable.apply()
    // Going back keeps whatever was typed; going on requires complete input.
    if (commitType != AbstractWizardStepEx.CommitType.Prev) {
      configurable.validateInput()
    }
  }

  override fun dispose() {
    // The panel may never have been built, so the lateinit property is checked before disposing
    // it.
    if (this::configurable.isInitialized) configurable.disposeUIResources()
    super.dispose()
  }

  companion object {
    @JvmStatic
    val ID: Any = SshTargetAuthStep::class
  }
}
