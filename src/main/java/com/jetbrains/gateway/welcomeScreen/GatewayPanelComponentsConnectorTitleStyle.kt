/*
 * Restyles a label in place, keeping its font family but making it bold at size 13.
 */
package com.jetbrains.gateway.welcomeScreen

import java.awt.Font
import javax.swing.JLabel

internal object GatewayPanelComponentsConnectorTitleStyle : Function1<JLabel, Unit> {

    override fun invoke(it: JLabel) {
        it.font = Font(it.font.name, Font.BOLD, 13)
    }
}
