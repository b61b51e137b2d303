/*
 * Builds the header row as a function on Row: it shows the SSH config's username@host in h4 font,
 * with 10-pixel gaps at top, left and bottom.
 */
package com.jetbrains.gateway.ssh.dialogs

import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.gridLayout.Gaps
import com.intellij.util.ui.JBFont

internal class ManageBackendsDialogHostHeaderRow(private val outer: ManageBackendsDialogContent) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row
      .label("${outer.dialog.managerStuff.sshConfig.username}@${outer.dialog.managerStuff.sshConfig.host}")
      .applyToComponent {
        font = JBFont.h4()
      }
      .customize(Gaps(10, 10, 10, 0))
  }
}
