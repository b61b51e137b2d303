// Stand-in for the IDE platform's older UI builder CellBuilder: one component of a row.
package com.intellij.ui.layout

import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JComponent

class CellBuilder<out T : JComponent> internal constructor(val component: T) {
  /** growX/grow stretch the component across the row; push flags give it the row's free space. */
  fun constraints(vararg flags: CCFlags): CellBuilder<T> {
    val parent = component.parent ?: return this
    val layout = parent.layout as? GridBagLayout ?: return this
    val c = layout.getConstraints(component)
    // growY and pushY have no effect here, unlike the platform, which lets the component grow
    // vertically.
    if (flags.any { it == CCFlags.growX || it == CCFlags.grow }) c.fill = GridBagConstraints.HORIZONTAL
    if (flags.any { it == CCFlags.pushX || it == CCFlags.push || it == CCFlags.growX || it == CCFlags.grow }) c.weightx = 1.0
    layout.setConstraints(component, c)
    return this
  }

  fun visibleIf(predicate: ComponentPredicate): CellBuilder<T> {
    component.isVisible = predicate()
    predicate.addListener { component.isVisible = it }
    return this
  }

  fun enabledIf(predicate: ComponentPredicate): CellBuilder<T> {
    component.isEnabled = predicate()
    predicate.addListener { component.isEnabled = it }
    return this
  }
}
