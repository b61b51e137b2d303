// Stand-in for the IDE platform's older UI builder: rows stacked in a panel.
@file:JvmName("LayoutKt")

package com.intellij.ui.layout

import com.intellij.openapi.ui.DialogPanel
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets

class LayoutBuilder internal constructor(val panel: DialogPanel) {
  private var rowCount = 0

  fun row(label: String? = null, init: Row.() -> Unit): Row {
    val row = Row()
    if (label != null) row.label(label)
    row.init()
    val c = GridBagConstraints()
    c.gridx = 0
    c.gridy = rowCount++
    c.weightx = 1.0
    c.fill = GridBagConstraints.HORIZONTAL
    c.anchor = GridBagConstraints.NORTHWEST
    c.insets = Insets(2, 0, 2, 0)
    panel.add(row.component, c)
    return row
  }
}

fun panel(init: LayoutBuilder.() -> Unit): DialogPanel {
  val builder = LayoutBuilder(DialogPanel(GridBagLayout()))
  builder.init()
  return builder.panel
}
