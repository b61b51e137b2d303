// Stand-in for the IDE platform's NewProjectWizardStep: one step of the new-project wizard, which adds its settings to the panel and sets up the created project.
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.ui.dsl.builder.Panel

interface NewProjectWizardStep {
  val context: WizardContext

  /** The graph that the wizard's properties belong to. */
  val propertyGraph: PropertyGraph

  /** Data that the steps of one wizard share. */
  val data: UserDataHolder

  fun setupUI(builder: Panel) {}

  fun setupProject(project: Project) {}
}
