package com.jetbrains.gateway.api

/**
 * The documentation link of a connector: [callback] opens it; with [useDefaultCallback] the
 * welcome screen also reports the click.
 */
open class GatewayConnectorDocumentation(val useDefaultCallback: Boolean, val callback: () -> Unit)
