/*
 * Builds a read-only text control filled with the tab's current logs and wrapped with a language
 * setting, then starts a long background job bound to the given lifetime that receives both the
 * control and this builder. Each invoke call makes a new control and starts a new job.
 */
package com.jetbrains.rdserver.unattendedHost.customization.controlCenter

import com.intellij.openapi.rd.util.launchLongBackground
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTextBoxSettings
import com.jetbrains.ide.model.uiautomation.BeTextControl
import com.jetbrains.ide.model.uiautomation.BeTextControlWithLanguage
import com.jetbrains.rd.ide.model.RdLanguage
import com.jetbrains.rd.util.lifetime.Lifetime

internal class OutputGatewayTabLogControl (
    val tab: OutputGatewayTab,
    val lifetime: Lifetime
): () -> BeControl {

    override fun invoke(): BeControl {
        val outputGatewayStatusControl =
            BeTextControl(
                BeTextBoxSettings()
            ).apply {
                settings.readonly.set(true)
            }

        val control = BeTextControlWithLanguage(outputGatewayStatusControl, RdLanguage(LANGUAGE), null, false)
        control.apply {
            // The logs are read once here, when the control is built.
            textControl.text.set(tab.getLogs())
            // The job's run is tied to lifetime rather than to the returned control.
            lifetime.launchLongBackground(
                action = OutputGatewayTabGetControlSpecialInlinedApplyLambda1x1(this, this@OutputGatewayTabLogControl)
            )
        }
        return control
    }

    private companion object {
        const val LANGUAGE = ""
    }
}
