// Stand-in for the IDE platform's TargetEnvironmentLanguagesPanel: the list of language runtimes set up on a target, one row each.
package com.intellij.execution.target

import com.intellij.openapi.project.Project
import java.util.function.Supplier
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class TargetEnvironmentLanguagesPanel(private val project: Project,
                                      private val targetType: TargetEnvironmentType<*>,
                                      private val targetSupplier: Supplier<TargetEnvironmentConfiguration>?,
                                      val languagesList: ContributedConfigurationsList<LanguageRuntimeConfiguration, LanguageRuntimeType<*>>,
                                      private val parentRefresh: () -> Unit) {
  /**
   * Read-only labels, built once; the platform panel edits each runtime in a form.
   */
  val component: JComponent = JPanel().apply {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
    for (config in languagesList.resolvedConfigs()) {
      val type = config.findType()
      add(JLabel(if (type != null) "${type.displayName}: ${config.displayName}" else config.displayName))
    }
  }

  /** The rows edit the configurations in place, so there is nothing left to write. */
  fun applyAll() {}

  fun getPreferredFocusedComponent(): JComponent? = null

  fun disposeUIResources() {
    component.removeAll()
  }
}
