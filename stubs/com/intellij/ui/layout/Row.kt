// Stand-in for the IDE platform's older UI builder Row: components left to right, after an optional label.
package com.intellij.ui.layout

import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.JPanel

class Row internal constructor() : Cell() {
  val component: JPanel = JPanel(GridBagLayout()).apply { isOpaque = false }
  private var column = 0

  override fun <T : JComponent> component(component: T): CellBuilder<T> {
    val c = GridBagConstraints()
    c.gridx = column++
    c.gridy = 0
    c.anchor = GridBagConstraints.WEST
    c.insets = Insets(0, 0, 0, 6)
    this.component.add(component, c)
    return CellBuilder(component)
  }
}
