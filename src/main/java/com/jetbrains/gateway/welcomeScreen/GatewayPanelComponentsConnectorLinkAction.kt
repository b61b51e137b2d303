/*
 * Handles a connect click on a plugin connector. It records the click under the connector id, then
 * creates the connector's view for the stored lifetime and invokes it as an action.
 */
package com.jetbrains.gateway.welcomeScreen

import com.jetbrains.gateway.api.GatewayConnectorAction
import com.jetbrains.gateway.statistics.GatewayUsagesCollector
import com.jetbrains.gateway.thirdParty.InstallPluginConnectorBase
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.event.ActionEvent

internal class GatewayPanelComponentsConnectorLinkAction(
    private val lifetime: Lifetime,
    private val connector: InstallPluginConnectorBase
) : Function1<ActionEvent, Unit> {

    override fun invoke(it: ActionEvent) {
        GatewayUsagesCollector.onConnectLeftClick(connector.connectorId)

        // The view of a plugin connector is expected to be an action
        (connector.createView(lifetime) as GatewayConnectorAction).invoke()
    }
}
