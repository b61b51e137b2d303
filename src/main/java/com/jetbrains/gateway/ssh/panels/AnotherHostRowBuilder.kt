/*
 * Fills a UI DSL row with one horizontally centered, localized label, and serves as the Row
 * builder function itself.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.gridLayout.Gaps
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.jetbrains.gateway.GatewayBundle

internal object AnotherHostRowBuilder : (Row) -> Unit {
  override fun invoke(row: Row) {
    with(row) {
      // The empty Gaps replace the cell's default spacing around the label.
      label(GatewayBundle.message("label.another.host.using.ssh")).horizontalAlign(HorizontalAlign.CENTER).customize(Gaps())
    }
  }
}
