/*
 * Fills a UI DSL panel with two sub-panels: a title block inset 20 from the top and 24 from the
 * left, then four rows inset 137 from the top and 200 on each side.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.gridLayout.Gaps

class SshRecentConnectionsPanelEmptyState(
  private val owner: SshRecentConnectionsPanel) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    panel.panel(TitlePanelBuilder).customize(Gaps(top=20,left=24))
    panel.panel {
      row(init = IconRowBuilder)
      row(init = WorkOnCodeRowBuilder)
      // Medium gaps below this row and above the next set the last row apart.
      row(init = AnotherHostRowBuilder).bottomGap(BottomGap.MEDIUM)
      row(init = NewConnectionRowBuilder(owner)).topGap(TopGap.MEDIUM)
    }.customize(Gaps(top=137, left=200, right=200))
  }
}
