/*
 * Fills a row with a labelled text area that shows the failed command's stderr captured so far.
 * The area is five rows high and stretches to fill the row's width and height.
 */
package com.jetbrains.gateway.ssh.dialogs

import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.rows
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.intellij.ui.dsl.gridLayout.VerticalAlign
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.deploy.stderrUntilNow

internal class RemoteCommandFailedDialogStderrRow(private val panel: RemoteCommandFailedDialogContent) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // The label sits above the area, and the field is disabled so the user cannot edit the output.
    row.textArea().label(GatewayBundle.message("ssh.problemsDiagnosticDialog.stderr"), LabelPosition.TOP).applyToComponent {
      text = panel.dialog.execResult.stderrUntilNow()
    }.enabled(false).horizontalAlign(HorizontalAlign.FILL).resizableColumn().verticalAlign(VerticalAlign.FILL).rows(5)
  }
}
