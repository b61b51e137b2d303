package com.jetbrains.gateway.internal

import com.intellij.ui.dsl.builder.panel
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayConnectionHandle
import com.jetbrains.gateway.thinClientLink.ThinClientHandle
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/**
 * The linked client connection: its window shows the link with a way to update it.
 */
internal class LinkedProxyConnectionProviderConnectionHandle(
  private val url: String,
  private val clientHandle: ThinClientHandle,
  lifetime: Lifetime,
) : GatewayConnectionHandle(lifetime) {
  override fun createComponent(): JComponent = panel { row(init = LinkedProxyConnectionProviderUpdateLinkRow(url, clientHandle)) }

  override fun getTitle(): String = GatewayBundle.message("internal.dialog.title.linked.client.proxy")
}
