/*
 * Adds one row to a UI DSL panel holding the localized recent-projects title label, drawn in a
 * bold h3 JBFont.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.ui.dsl.builder.Panel
import com.intellij.util.ui.JBFont
import com.jetbrains.gateway.GatewayBundle

internal object TitlePanelBuilder : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    with(panel) {
      row {
        label(GatewayBundle.message("ssh.recent.projects.title")).applyToComponent {
          font = JBFont.h3().asBold()
        }
      }
    }
  }
}
