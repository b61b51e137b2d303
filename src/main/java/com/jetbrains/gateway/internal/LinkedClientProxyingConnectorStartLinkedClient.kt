/*
 * Button action that asks Gateway to connect, logging the outcome through
 * LinkedClientProxyingConnectorLogStartResult.
 */
package com.jetbrains.gateway.internal

import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.jetbrains.gateway.api.ConnectionRequestor
import com.jetbrains.gateway.api.GatewayConnectionProvider
import java.awt.event.ActionEvent

internal class LinkedClientProxyingConnectorStartLinkedClient(private val textField: Cell<JBTextField>) : (ActionEvent) -> Unit {
  override fun invoke(it: ActionEvent) {

    // The type must equal LINKED_PROXY_INTERNAL_CONNECTOR_TYPE for LinkedProxyConnectionProvider
    // to accept it. The text is read and trimmed at click time, so "  x  " is sent as "x".
    GatewayConnectionProvider.connect(mapOf(
      "type" to "internal_lpc",
      "url" to textField.component.text.trim()
    ),
                                      ConnectionRequestor.Local,
                                      LinkedClientProxyingConnectorLogStartResult)
  }
}
