/*
 * Records a documentation click for the wrapped connector's id, ignoring the event and link. As a
 * Function2, it fits where a (ActionEvent, ActionLink) -> Unit listener is expected.
 */
package com.jetbrains.gateway.welcomeScreen

import com.intellij.ui.components.ActionLink
import com.jetbrains.gateway.statistics.GatewayUsagesCollector
import com.jetbrains.gateway.thirdParty.InstallPluginConnectorBase
import java.awt.event.ActionEvent

internal class GatewayPanelComponentsConnectorDocLinkListener(
    private val connector: InstallPluginConnectorBase
) : Function2<ActionEvent, ActionLink, Unit> {

    override fun invoke(event: ActionEvent, actionLink: ActionLink) {
        GatewayUsagesCollector.onDocumentationClick(connector.connectorId)
    }
}
