/*
 * Fills a UI DSL row with the Ssh_64 icon from GatewayCoreIcons, centered horizontally, acting as
 * a Row builder function.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import icons.GatewayCoreIcons

internal object IconRowBuilder : (Row) -> Unit {
  override fun invoke(row: Row) {
    with(row) {
      val icon = GatewayCoreIcons.Ssh_64

      icon(icon).horizontalAlign(HorizontalAlign.CENTER)
    }
  }
}
