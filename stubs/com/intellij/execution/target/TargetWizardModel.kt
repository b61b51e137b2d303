// Stand-in for the IDE platform's TargetWizardModel: what the steps of a new-target wizard share, above all the configuration they fill in.
package com.intellij.execution.target

abstract class TargetWizardModel {
  /** The configuration the wizard fills in. */
  abstract val subject: TargetEnvironmentConfiguration
}
