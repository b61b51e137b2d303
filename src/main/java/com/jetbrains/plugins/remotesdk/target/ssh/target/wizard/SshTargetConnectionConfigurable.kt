/*
 * Builds and validates the SSH connection step of a target wizard. createPanel hands layout to a
 * panel builder that receives this configurable, then calls reset so the components show the
 * current bound values. validateInput and doValidateAll both take the component from
 * createComponent and run its panel-level and component-level validation callbacks: validateInput
 * stops at the first error by throwing, while doValidateAll collects every failure. Companion
 * extensions add DSL helpers that skip disabled components and that check a port field and the
 * selected SSH config.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.ide.wizard.CommitStepCancelledException
import com.intellij.openapi.options.DslConfigurableBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsContexts
import com.intellij.ssh.config.unified.SshCredentialsVerifier
import com.intellij.ssh.ui.unified.SshConfigComboBox
import com.intellij.ssh.ui.unified.SshCredentialsEditorEx
import com.intellij.ssh.ui.unified.SshUiData
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.RowsRange
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.layout.ValidationInfoBuilder
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import javax.swing.JComponent

class SshTargetConnectionConfigurable(internal val project: Project,
                                      internal val connectionData: ConnectionData,
                                      internal val level: Level = Level.PROJECT) : DslConfigurableBase() {
  /**
   * These lateinit cells are assigned while the panel is being built, for example by the
   * connection-kind buttons. Reading one before createPanel has run throws
   * UninitializedPropertyAccessException.
   */
  internal lateinit var newServerRadioButtonCell: Cell<JBRadioButton>
  internal lateinit var existingServerRadioButtonCell: Cell<JBRadioButton>
  internal lateinit var sshConfigCombo: SshConfigComboBox
  internal lateinit var sshConfigComboCell: Cell<SshConfigComboBox>

  override fun createPanel(): DialogPanel = panel(SshTargetConnectionConfigurablePanelBuilder(this)).also { it.reset() }

  /**
   * Throws CommitStepCancelledException on failure and returns normally on success. The cast
   * inside requires createComponent to return a DialogPanel.
   */
  fun validateInput() = validatePanelInput(createComponent())

  // Throws when any non-warning panel validation or component validation fails
  private fun validatePanelInput(rootComponent: JComponent?) {
    val panel = rootComponent as DialogPanel
    // mapNotNull invokes every panel callback before any is checked. Warnings are ignored, so only
    // a non-warning result cancels the step.
    val errorValidationInfo = panel.validateCallbacks.mapNotNull { it() }.firstOrNull { !it.warning }
    errorValidationInfo?.let { throw CommitStepCancelledException() }
    // The failing callback is invoked a second time on the next line, and the step is cancelled
    // only if that second call also returns a result.
    val failingCallback = panel.componentValidateCallbacks.values.firstOrNull { it() != null }
    failingCallback?.let { callback -> callback()?.let { throw CommitStepCancelledException() } }
  }

  /**
   * Reports through the returned list instead of throwing. An empty list means every check passed.
   */
  fun doValidateAll(): List<ValidationInfo> {
    val result = mutableListOf<ValidationInfo>()
    result.addAll(validateAll(createComponent()))
    return result
  }

  private fun validateAll(rootComponent: JComponent?): List<ValidationInfo> {
    val result = mutableListOf<ValidationInfo>()
    val panel = rootComponent as DialogPanel
    // Warnings from panel-level callbacks are dropped here, but component callbacks on the next
    // line keep both warnings and errors.
    result.addAll(panel.validateCallbacks.mapNotNull { it() }.filter { !it.warning })
    result.addAll(panel.componentValidateCallbacks.values.mapNotNull { it() })
    return result
  }

  enum class Level {
    APPLICATION,
    PROJECT
  }

  companion object {
    /**
     * Ties visibility and enablement to the same predicate, so hidden rows are also disabled and
     * the IfEnabled validators below skip them.
     */
    fun RowsRange.visibleAndEnabledIf(predicate: ComponentPredicate): RowsRange = visibleIf(predicate).enabledIf(predicate)

    /**
     * Reports the error only when the component is enabled and the condition holds, so a disabled
     * field never blocks apply.
     */
    fun <T : JComponent> Cell<T>.errorOnApplyIfEnabled(@NlsContexts.DialogMessage message: String,
                                                       condition: (T) -> Boolean): Cell<T> =
      errorOnApply(message) { it.isEnabled && condition(it) }

    /**
     * A disabled component yields null and therefore passes.
     */
    fun <T : JComponent> Cell<T>.validationOnApplyIfEnabled(validation: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T> =
      validationOnApply { if (it.isEnabled) validation(it) else null }

    /**
     * Blank text reports "not provided"; otherwise the text must parse as an Int. For example,
     * "22" passes, while "22a" or "99999999999" (overflow) fail. No range check is made, so "0"
     * and "-1" pass.
     */
    fun ValidationInfoBuilder.validatePortTextField(textField: JBTextField): ValidationInfo? {
      if (textField.text.isBlank()) {
        return error(RemoteSdkBundle.message("sst.target.connection.step.validation.dialog.message.port.not.provided"))
      }
      return try {
        Integer.parseInt(textField.text)
        null
      }
      catch (e: NumberFormatException) {
        error(RemoteSdkBundle.message("sst.target.connection.step.validation.dialog.message.port.value.not.valid.number"))
      }
    }

    /**
     * Checks run in order: no selection, then project-level rejection when requested, then
     * credential validation without slow key checks. Returns null only when all of them pass.
     */
    fun ValidationInfoBuilder.validateSshConfigComboBox(comboBox: SshConfigComboBox,
                                                        rejectProjectLevelSshConfig: Boolean): ValidationInfo? {
      val selectedSshUiData: SshUiData? = comboBox.selectedUiDataAndName?.first
      return if (selectedSshUiData == null) {
        error(RemoteSdkBundle.message("sst.target.connection.step.validation.dialog.message.no.configuration.selected"))
      }
      else {
        if (rejectProjectLevelSshConfig && selectedSshUiData.config.isProjectLevel) {
          return error(RemoteSdkBundle.message("ssh.target.connection.step.validation.dialog.message.project.level.ssh.configs.not.supported"))
        }
        val sshConnectionValidationResult = SshCredentialsEditorEx.validate(selectedSshUiData,
                                                                            SshCredentialsVerifier.ValidationMode.WITHOUT_SLOW_KEY_CHECKS)
        // When the credential validator returns null, let also yields null, so the selection
        // counts as valid.
        sshConnectionValidationResult?.let {
          error(RemoteSdkBundle.message("sst.target.connection.step.validation.dialog.message.selected.configuration.invalid.0",
                                        it.errorMessage))
        }
      }
    }

    /**
     * Returns false when no config is selected.
     */
    fun SshConfigComboBox.isProjectLevelConfigSelected(): Boolean {
      val selectedSshConfig = selectedSshConfig
      return selectedSshConfig != null && selectedSshConfig.isProjectLevel
    }

    internal val Cell<SshConfigComboBox>.projectLevelConfigSelected: ComponentPredicate
      get() = component.projectLevelConfigSelected

    private val SshConfigComboBox.projectLevelConfigSelected: ComponentPredicate
      get() = object : ComponentPredicate() {
        override fun invoke(): Boolean = this@projectLevelConfigSelected.isProjectLevelConfigSelected()

        // Listeners get a fresh value on each combo action event, so dependent rows update as the
        // selection changes.
        override fun addListener(listener: (Boolean) -> Unit) {
          this@projectLevelConfigSelected.comboBox.addActionListener {
            listener(this@projectLevelConfigSelected.isProjectLevelConfigSelected())
          }
        }
      }
  }
}
