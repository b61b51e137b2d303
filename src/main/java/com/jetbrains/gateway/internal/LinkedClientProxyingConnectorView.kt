package com.jetbrains.gateway.internal

import com.jetbrains.gateway.api.GatewayConnectorView
import javax.swing.JComponent

/**
 * The linked client connector's view: the link form.
 */
internal class LinkedClientProxyingConnectorView(override val component: JComponent) : GatewayConnectorView
