// Stand-in for the IDE platform's NewProjectWizardLanguageStep: the wizard step where the language is chosen, with the new project's name and parent path.
package com.intellij.ide.wizard

interface NewProjectWizardLanguageStep : NewProjectWizardStep {
  val name: String

  /** The folder the project folder is created in. */
  val path: String
}
