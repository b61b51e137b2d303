// Stand-in for the IDE platform's LanguageNewProjectWizard: a language offered by the new-project wizard (extension point newProjectWizard.language).
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.extensions.ExtensionPointName

interface LanguageNewProjectWizard {
  val name: String

  /** Place in the list of languages; lower comes first. */
  val ordinal: Int

  fun isEnabled(context: WizardContext): Boolean = true

  fun createStep(parent: NewProjectWizardLanguageStep): NewProjectWizardStep

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<LanguageNewProjectWizard> = ExtensionPointName.create("com.intellij.newProjectWizard.language")
  }
}
