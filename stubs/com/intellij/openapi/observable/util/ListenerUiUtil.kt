// Stand-in for the IDE platform's UI listener helpers: runs a listener when a table's model changes.
@file:JvmName("ListenerUiUtil")

package com.intellij.openapi.observable.util

import javax.swing.JTable
import javax.swing.event.TableModelEvent

fun JTable.whenTableChanged(listener: (TableModelEvent) -> Unit) {
  model.addTableModelListener { listener(it) }
}
