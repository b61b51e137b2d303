// Stand-in for the IDE platform's ListTableWithButtons helpers: the number of rows shown and the text of an empty table.
@file:JvmName("ListTableWithButtonsUtil")

package com.intellij.execution.util

import java.awt.Dimension

/** Sizes the table's visible area to the given number of rows. */
fun <T : ListTableWithButtons<*>> T.setVisibleRowCount(rowCount: Int): T {
  val table = tableView
  table.preferredScrollableViewportSize = Dimension(table.preferredScrollableViewportSize.width, rowCount * table.rowHeight)
  return this
}

/** The text the table shows while it has no rows. */
fun <T : ListTableWithButtons<*>> T.setEmptyState(text: String): T {
  tableView.emptyText.text = text
  return this
}
