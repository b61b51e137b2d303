// Stand-in for the IDE platform's UI builder panel implementation: rows stacked in a GridBagLayout.
package com.intellij.ui.dsl.builder.impl

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.gridLayout.Gaps
import com.intellij.ui.layout.ComponentPredicate
import java.awt.Color
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JSeparator

class PanelImpl : Panel {
  val component = DialogPanel(GridBagLayout())
  private var rowCount = 0
  private val rows = ArrayList<RowImpl>()

  internal fun addRow(row: RowImpl): RowImpl {
    val c = GridBagConstraints()
    c.gridx = 0
    c.gridy = rowCount++
    c.weightx = 1.0
    c.fill = GridBagConstraints.HORIZONTAL
    c.anchor = GridBagConstraints.NORTHWEST
    c.insets = Insets(2, 0, 2, 0)
    component.add(row.component, c)
    rows.add(row)
    return row
  }

  /** Rows marked resizable take the free height. */
  internal fun makeResizable(row: RowImpl) {
    val layout = component.layout as GridBagLayout
    val c = layout.getConstraints(row.component)
    c.weighty = 1.0
    c.fill = GridBagConstraints.BOTH
    layout.setConstraints(row.component, c)
  }

  override fun row(label: String?, init: Row.() -> Unit): Row {
    val row = addRow(RowImpl(this))
    if (label != null) row.label(label)
    row.init()
    return row
  }

  override fun row(label: JLabel, init: Row.() -> Unit): Row {
    val row = addRow(RowImpl(this))
    row.cell(label)
    row.init()
    return row
  }

  override fun panel(init: Panel.() -> Unit): Panel {
    val nested = PanelImpl()
    nested.init()
    val row = addRow(RowImpl(this))
    row.cell(nested.component).horizontalAlign(com.intellij.ui.dsl.gridLayout.HorizontalAlign.FILL).resizableColumn()
    return nested
  }

  override fun separator(title: String?, background: Color?): Row {
    val row = addRow(RowImpl(this))
    if (title != null) row.label(title)
    val separator = JSeparator()
    if (background != null) separator.foreground = background
    row.cell(separator).horizontalAlign(com.intellij.ui.dsl.gridLayout.HorizontalAlign.FILL).resizableColumn()
    return row
  }

  /**
   * indent is ignored here. The platform indents the group's contents when it is true, and shows
   * the title over a separator line rather than in a border.
   */
  override fun group(title: String?, indent: Boolean, init: Panel.() -> Unit): Row {
    val nested = PanelImpl()
    nested.init()
    if (title != null) nested.component.border = BorderFactory.createTitledBorder(title)
    val row = addRow(RowImpl(this))
    row.cell(nested.component).horizontalAlign(com.intellij.ui.dsl.gridLayout.HorizontalAlign.FILL).resizableColumn()
    return row
  }

  override fun customize(customGaps: Gaps): Panel {
    component.border = BorderFactory.createEmptyBorder(customGaps.top, customGaps.left, customGaps.bottom, customGaps.right)
    return this
  }

  override fun visibleIf(predicate: ComponentPredicate): Panel {
    component.isVisible = predicate()
    predicate.addListener { component.isVisible = it }
    return this
  }

  override fun enabledIf(predicate: ComponentPredicate): Panel {
    component.isEnabled = predicate()
    predicate.addListener { enabled(it) }
    return this
  }

  override fun visible(isVisible: Boolean): Panel {
    component.isVisible = isVisible
    return this
  }

  override fun enabled(isEnabled: Boolean): Panel {
    rows.forEach { it.enabled(isEnabled) }
    return this
  }
}
