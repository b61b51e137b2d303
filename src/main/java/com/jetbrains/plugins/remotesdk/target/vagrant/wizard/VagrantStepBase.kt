/*
 * Holds the shared wizard title and the abstract base that gives each Vagrant step the wizard
 * model and that title.
 */
package com.jetbrains.plugins.remotesdk.target.vagrant.wizard

import com.intellij.execution.target.TargetEnvironmentWizardStep
import com.intellij.openapi.util.NlsSafe

@NlsSafe
const val VAGRANT_WIZARD_TITLE = "Vagrant"

internal abstract class VagrantStepBase(protected val model: VagrantTargetWizardModel) : TargetEnvironmentWizardStep(VAGRANT_WIZARD_TITLE)
