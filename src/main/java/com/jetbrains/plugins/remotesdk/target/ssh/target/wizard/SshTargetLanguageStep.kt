/*
 * Final SSH target wizard step, where the user picks rsync use, the project root on the target and
 * the language runtime configurations, then commits them to the model's target configuration.
 * createMainPanel builds the fixed top form once, with an rsync placeholder row and a project-root
 * field, and sets the lateinit fields that _init and doCommit later rely on. Each _init rebuilds
 * the languages panel from a merged runtime list, reloads the form bindings and refills the
 * placeholder. doCommit writes nothing unless the wizard is finishing.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.execution.target.ContributedConfigurationsList
import com.intellij.execution.target.LanguageRuntimeConfiguration
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentLanguagesPanel
import com.intellij.execution.target.TargetEnvironmentWizard
import com.intellij.execution.target.getRuntimeType
import com.intellij.execution.target.getTargetType
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.lang.documentation.DocumentationMarkup
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ssh.rsync.RsyncConfigurable
import com.intellij.ui.dsl.builder.Placeholder
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import java.util.function.Supplier
import javax.swing.JComponent
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.Nls

class SshTargetLanguageStep(model: SshTargetWizardModel) : SshTargetStepBase(model) {
  companion object {
    @JvmStatic
    val ID: Any = SshTargetLanguageStep::class

    /**
     * Builds the list the languages panel edits: the introspected configuration comes first, then
     * the existing resolved configs minus the first one. For example, existing [A, B] with
     * introspected X gives [X, B]; with null it gives [A, B]; empty existing with X gives [X].
     */
    private fun createMergedLanguagesList(
      targetConfig: TargetEnvironmentConfiguration,
      introspected: LanguageRuntimeConfiguration?,
    ): ContributedConfigurationsList<LanguageRuntimeConfiguration, LanguageRuntimeType<*>> {
      val result = ContributedConfigurationsList<LanguageRuntimeConfiguration, LanguageRuntimeType<*>>(LanguageRuntimeType.EXTENSION_NAME)
      var resolvedConfigs: List<LanguageRuntimeConfiguration> = targetConfig.runtimes.resolvedConfigs()
      if (introspected != null) {
        result.addConfig(introspected)
        // the introspected configuration takes the place of the first existing one
        resolvedConfigs = resolvedConfigs.drop(1)
      }
      for (next in resolvedConfigs) {
        result.addConfig(next)
      }
      return result
    }
  }

  override fun getStepId(): Any = ID

  /**
   * Back navigation skips the auth step when the model reports it did not happen.
   */
  override fun getPreviousStepId(): Any {
    return if (model.authStepHappened()) SshTargetAuthStep.ID else SshTargetConnectionStep.ID
  }

  /**
   * A null next id makes this the last step, and isComplete never blocks Finish.
   */
  override fun getNextStepId(): Any? = null

  override fun isComplete(): Boolean = true

  override fun _init() {
    super._init()

    // The step index is 4 after an auth step and 3 otherwise; passing it as both current and total
    // marks this step as the last.
    val step = if (model.authStepHappened()) 4 else 3
    setStepDescription(formatStepLabel(step, step, stepDescriptionMessage))

    // Drops and disposes any panel from an earlier visit, so re-entering the step does not stack
    // languages panels.
    removeLanguagesPanel()
    val languagesForEditing = createMergedLanguagesList(model.subject, model.languageConfigForIntrospection)
    val panel = TargetEnvironmentLanguagesPanel(
      model.project,
      model.subject.getTargetType(),
      Supplier { model.currentTargetConfiguration },
      languagesForEditing) { forceMainPanelLayout() }
    mainPanel.addToCenter(panel.component)
    languagesPanel = panel

    // Reloads the bound controls (rsync checkbox, project root) from model.subject, discarding
    // unapplied edits.
    targetSpecificPanel.reset()

    // Rebuilt on every entry because the credentials line and rsync availability come from the
    // model. The checkbox appears only when rsync is usable; otherwise a comment link opens the
    // rsync settings.
    rsyncPlaceholder.component = panel {
      row {
        label(model.connectionData.resultingCredentialsLine)
        if (model.canUseRsync) {
          checkBox(RemoteSdkBundle.message("sst.target.language.step.checkbox.use.rsync"))
            .bindSelected(model.subject::useRsync)
        }
        else {
          comment(RemoteSdkBundle.message("ssh.target.rsync.label.to.reduce.upload.time.configure",
                                          DocumentationMarkup.INFORMATION_ICON), action = {
            ShowSettingsUtil.getInstance().editConfigurable(mainPanel, RsyncConfigurable())
          })
        }
      }
    }

    forceMainPanelLayout()
  }

  override fun dispose() {
    // The languages panel owns UI resources that need explicit disposal before the base step
    // disposes.
    languagesPanel?.disposeUIResources()
    super.dispose()
  }

  private val stepDescriptionMessage: @Nls(capitalization = Nls.Capitalization.Sentence) String
    get() {
      // Without an introspected configuration, the description mentions only the project
      // directory.
      val languageRuntimeConfiguration = model.languageConfigForIntrospection
                                         ?: return RemoteSdkBundle.message("sst.target.language.step.description.project.directory")
      return RemoteSdkBundle.message("sst.target.language.step.description.project.directory.and.0.runtime.configuration",
                                     languageRuntimeConfiguration.getRuntimeType().displayName)
    }

  private fun removeLanguagesPanel() {
    val languagesPanel = this.languagesPanel
    if (languagesPanel != null) {
      mainPanel.remove(languagesPanel.component)
      languagesPanel.disposeUIResources()
      this.languagesPanel = null
    }
  }

  private fun forceMainPanelLayout() {
    component.apply {
      revalidate()
      repaint()
    }
  }

  /**
   * Assigned in createMainPanel; _init and the rsync comment action use it as the container and
   * parent.
   */
  private lateinit var mainPanel: BorderLayoutPanel

  override fun createMainPanel(): JComponent {
    mainPanel = BorderLayoutPanel().apply {
      border = JBUI.Borders.empty(LARGE_VGAP, TargetEnvironmentWizard.defaultDialogInsets().right)
    }
    targetSpecificPanel = panel {
      row {
        rsyncPlaceholder = placeholder().horizontalAlign(HorizontalAlign.FILL)
      }
      row {
        textField().bindText(model.subject::projectRootOnTarget).horizontalAlign(HorizontalAlign.FILL)
      }
    }.withBorder(visualPadding())
    mainPanel.addToTop(targetSpecificPanel)
    return mainPanel
  }

  /**
   * Falls back to null (no preferred focus) until _init has created a languages panel.
   */
  override fun getPreferredFocusedComponent(): JComponent? {
    val languagesPanel = this.languagesPanel
    if (languagesPanel != null) {
      return languagesPanel.getPreferredFocusedComponent()
    }
    return null
  }

  private lateinit var targetSpecificPanel: DialogPanel
  /**
   * Non-null only between _init and removal or disposal.
   */
  private var languagesPanel: TargetEnvironmentLanguagesPanel? = null
  private lateinit var rsyncPlaceholder: Placeholder

  override fun doCommit(commitType: AbstractWizardStepEx.CommitType?) {
    if (commitType == AbstractWizardStepEx.CommitType.Finish) {
      targetSpecificPanel.apply()

      // Relies on _init having run before Finish, since the panel is created there.
      val languagesPanel = languagesPanel!!
      languagesPanel.applyAll()
      // The edited list replaces all runtimes on the subject, so an introspected entry permanently
      // takes the first existing configuration's place.
      model.subject.runtimes.replaceAllWith(languagesPanel.languagesList.resolvedConfigs())

      model.saveConnectionDataToEnvironmentConfiguration()
      model.saveTargetName()
    }
  }
}
