/*
 * Adds a centered default-styled button. On click it takes the SshConnector from the Gateway
 * connector extensions, builds its view on the outer panel's lifetime, and passes the view's
 * component to the outer panel's content callback.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.ssh.SshConnector

internal class NewConnectionRowBuilder(private val outer: SshRecentConnectionsPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    with(row) {
      button(GatewayBundle.message("ssh.new.connection")) {
        // get() throws if no SshConnector is registered. The is-check below only narrows the type.
        val sshConnector = GatewayConnector.getEP().extensions().filter { it is SshConnector }.findFirst().get()
        val view = if (sshConnector is SshConnector) {
          sshConnector.createView(outer.lifetime)
        }
        else null
        view?.component?.let { outer.setContentCallback(it) }
      }.applyToComponent {
        isOpaque = false
        putClientProperty(DarculaButtonUI.DEFAULT_STYLE_KEY, true)
      }.horizontalAlign(HorizontalAlign.CENTER)
    }
  }
}
