/*
 * Adds a note row with a top-aligned information icon, a small gap after it, and the localized
 * message under ssh.ensure.linux.server.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.icons.AllIcons
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.gridLayout.VerticalAlign
import com.jetbrains.gateway.GatewayBundle

internal object ChooseHostPanelLinuxServerNoteRow : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.icon(AllIcons.General.Information).verticalAlign(VerticalAlign.TOP).gap(RightGap.SMALL)
    row.label(GatewayBundle.message("ssh.ensure.linux.server"))
  }
}
