// Stand-in for the IDE platform's AbstractNewProjectWizardStep: a step that shares its parent step's context, property graph and data.
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.util.UserDataHolder

abstract class AbstractNewProjectWizardStep(parentStep: NewProjectWizardStep) : NewProjectWizardStep {
  override val context: WizardContext = parentStep.context
  override val propertyGraph: PropertyGraph = parentStep.propertyGraph
  override val data: UserDataHolder = parentStep.data
}
