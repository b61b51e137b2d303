/*
 * Base for SSH target wizard steps. It shares one SshTargetWizardModel across steps and gives each
 * the common SSH wizard title.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.execution.target.TargetEnvironmentWizardStepKt
import com.intellij.util.ui.JBEmptyBorder
import javax.swing.border.Border

abstract class SshTargetStepBase(val model: SshTargetWizardModel)
  : TargetEnvironmentWizardStepKt(SSH_WIZARD_TITLE) {

  companion object {

    /**
     * A 3-pixel top and right inset, with nothing on the left or bottom.
     */
    internal fun visualPadding(): Border = JBEmptyBorder(3, 0, 0, 3)
  }
}
