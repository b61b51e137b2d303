/*
 * Supplies a Gateway connector that is offered only in internal mode. Its view is a UI DSL panel
 * built from LinkedClientProxyingConnectorLinkForm and wrapped in
 * LinkedClientProxyingConnectorView.
 */
package com.jetbrains.gateway.internal

import com.intellij.icons.AllIcons
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.getApplication
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.api.GatewayConnectorView
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.Icon
import javax.swing.JComponent

class LinkedClientProxyingConnector : GatewayConnector {
  override fun getIcon(): Icon = AllIcons.General.ProjectTab

  override fun getTitle(): String = GatewayBundle.message("internal.dialog.title.linked.client.proxy")

  override fun getActionText(): String = GatewayBundle.message("internal.button.start.linked.client")

  override fun getDescription(): String? = null

  /**
   * Returns true only in internal mode, the same condition
   * LinkedProxyConnectionProvider.isApplicable requires before it accepts a request.
   */
  override fun isAvailable(): Boolean = getApplication().isInternal

  override fun getTitleAdornment(): JComponent? = null

  override fun createView(lifetime: Lifetime): GatewayConnectorView {

    // Each createView call builds a fresh panel, so separate views do not share Swing components.
    val viewComponent = panel(LinkedClientProxyingConnectorLinkForm)

    return LinkedClientProxyingConnectorView(viewComponent)
  }

  override fun getDocumentationAction(): Nothing? = null
}
