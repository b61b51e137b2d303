package com.jetbrains.gateway.internal

import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.jetbrains.gateway.GatewayBundle

/**
 * The link form: a field for the join link and the button that starts a linked client with it.
 */
internal object LinkedClientProxyingConnectorLinkForm : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    panel.row(GatewayBundle.message("internal.linked.proxy.link")) {
      val textField = textField().horizontalAlign(HorizontalAlign.FILL).resizableColumn()
      button(GatewayBundle.message("internal.button.start.linked.client"), LinkedClientProxyingConnectorStartLinkedClient(textField))
    }
  }
}
