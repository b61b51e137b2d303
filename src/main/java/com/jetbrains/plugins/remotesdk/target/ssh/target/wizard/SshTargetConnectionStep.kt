/*
 * Serves as the first of four wizard steps for an SSH target. createMainPanel builds the
 * connection configurable, choosing application or project level from the model. A
 * UserActivityWatcher then applies every edit to model.connectionData and fires a state change.
 * getNextStepId reads that data to route to introspection for an existing config, or to
 * authentication for a new server. On commit, the step applies the form, runs the wizard's
 * validation callback, validates the input, and checks the agent connection when moving forward
 * with a new server.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.execution.target.TargetEnvironmentWizard
import com.intellij.execution.target.TargetEnvironmentWizardStepKt
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.ui.UserActivityListener
import com.intellij.ui.UserActivityWatcher
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import javax.swing.JComponent

class SshTargetConnectionStep(model: SshTargetWizardModel) : SshTargetStepBase(model), TargetEnvironmentWizard.ValidationCallbackConsumer {
  /**
   * Assigned in createMainPanel. Any member that reads it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var configurable: SshTargetConnectionConfigurable
  private var watcher: UserActivityWatcher? = null
  /**
   * Supplied by the wizard through accept and invoked on every commit. When no callback was
   * supplied, it stays null and is skipped.
   */
  private var validationCallback: (() -> Unit)? = null

  override fun accept(callback: () -> Unit) {
    validationCallback = callback
  }

  override fun getStepId(): Any = ID

  override fun getPreviousStepId(): Any? = null

  /**
   * Reads the data as last applied from the form, so the target follows the current radio choice.
   */
  override fun getNextStepId(): Any = when {
    model.connectionData.useExistingConfig -> SshTargetIntrospectionStep.ID
    else -> SshTargetAuthStep.ID
  }

  override fun _init() {
    super._init()
    // Registering the model under this step ties the model's disposal to the step's.
    Disposer.register(this, model)

    stepDescription = TargetEnvironmentWizardStepKt.formatStepLabel(1, 4, RemoteSdkBundle.message("sst.target.connection.step.description"))

    watcher = UserActivityWatcher().also { w ->
      w.register(component)
      // Each user edit pushes the form into the model at once, so the next-step id and the
      // navigation state stay current.
      w.addUserActivityListener(UserActivityListener {
        configurable.apply()
        fireStateChanged()
      })
    }
  }

  /**
   * The step never blocks completion here. Problems surface through doValidateAll and through the
   * checks in doCommit.
   */
  override fun isComplete(): Boolean = true

  override fun createMainPanel(): JComponent {
    // Custom tool configurations use APPLICATION level, which adds the move-to-IDE hint in the
    // panel builder.
    val level = if (model.isCustomToolConfiguration) {
      SshTargetConnectionConfigurable.Level.APPLICATION
    }
    else {
      SshTargetConnectionConfigurable.Level.PROJECT
    }
    configurable = SshTargetConnectionConfigurable(model.project, model.connectionData, level)

    return configurable.createComponent()
  }

  override fun getPreferredFocusedComponent(): JComponent? {
    return configurable.preferredFocusedComponent
  }

  override fun doCommit(commitType: AbstractWizardStepEx.CommitType?) {
    // The form is applied before validation, so the callback and validateInput see the latest
    // values.
    configurable.apply()
    validationCallback?.invoke()
    configurable.validateInput()

    // Going back, or choosing an existing config, skips the agent connection check.
    if (commitType == AbstractWizardStepEx.CommitType.Next && !model.connectionData.useExistingConfig) {
      model.connectionData.checkAgentConnection(model.project, ModalityState.stateForComponent(component))
    }
    watcher = null
  }

  override fun doValidateAll(): List<ValidationInfo> {
    return configurable.doValidateAll()
  }

  override fun dispose() {
    watcher = null
    configurable.disposeUIResources()
    super.dispose()
  }

  companion object {
    /**
     * The step's KClass serves as its id, returned by getStepId.
     */
    @JvmStatic
    val ID: Any = SshTargetConnectionStep::class
  }
}
