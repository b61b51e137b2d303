/*
 * Adds one panel row holding the connector's icon, sized by providerIcon to 32 scaled pixels on
 * its longer side. The row is top-aligned and has no bottom gap, so the next row sits directly
 * below.
 */
package com.jetbrains.gateway.welcomeScreen

import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.gridLayout.VerticalAlign
import com.jetbrains.gateway.thirdParty.InstallPluginConnectorBase

internal class GatewayPanelComponentsConnectorIconRow(
    private val connector: InstallPluginConnectorBase
) : Function1<Panel, Unit> {

    override fun invoke(panel: Panel) {
        with(panel) {
            row {
                providerIcon(connector.icon)
                    .verticalAlign(VerticalAlign.TOP)
            }.bottomGap(BottomGap.NONE)
        }
    }
}
