package com.jetbrains.gateway.ssh.dialogs

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.Gray
import com.intellij.ui.JBColor
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.intellij.ui.dsl.gridLayout.VerticalAlign
import com.intellij.util.ui.JBUI
import javax.swing.JScrollPane

/**
 * Builds the dialog body as two rows, a header row from
 * ManageBackendsDialogHostHeaderRow, then innerPanel inside a scroll pane that fills
 * the remaining space.
 */
internal class ManageBackendsDialogContent(val dialog: ManageBackendsDialog, val innerPanel: DialogPanel) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    panel.row(init = ManageBackendsDialogHostHeaderRow(this))
    panel.row {
      scrollCell(innerPanel).horizontalAlign(HorizontalAlign.FILL).verticalAlign(VerticalAlign.FILL).resizableColumn().applyToComponent {
        /**
         * Panel is [com.intellij.ui.dsl.builder.Row.scrollCell]
         *        -> [com.jetbrains.gateway.ssh.dialogs.ManageBackendsDialogContent.innerPanel]
         * Hence grandDad is [JScrollPane]
         */
        val scrollPane = parent.parent as JScrollPane
        // Only the top edge gets a line, so it separates the scroll area from the row above. Uses
        // the theme's group separator colour, with a light and dark gray fallback.
        scrollPane.border = JBUI.Borders.customLineTop(JBColor.namedColor("Group.separatorColor", JBColor(Gray.xCD, Gray.x51)))
      }
    }
  }
}
