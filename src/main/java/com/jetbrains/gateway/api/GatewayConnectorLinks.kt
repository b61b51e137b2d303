@file:JvmName("GatewayConnectorLinks")

package com.jetbrains.gateway.api

import com.intellij.ui.components.ActionLink
import com.jetbrains.gateway.GatewayBundle

/** The text of the action that hides a connection window in the system tray. */
fun hideToTrayActionName(): String = GatewayBundle.message("connectionFrame.hideToTray")

/** A link that opens the connector's documentation, or null when it has none. */
fun createDocumentationLink(connector: GatewayConnector): ActionLink? {
  // No documentation means no link at all, rather than a link that does nothing.
  val documentation = connector.documentationAction ?: return null
  // Calls only the callback; useDefaultCallback is not looked at here.
  return ActionLink(GatewayBundle.message("connector.documentation.link")) { documentation.callback() }
}
