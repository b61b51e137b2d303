// Stand-in for the IDE platform's older UI builder Cell: adds components to a row.
package com.intellij.ui.layout

import javax.swing.JComponent
import javax.swing.JLabel

abstract class Cell {
  abstract fun <T : JComponent> component(component: T): CellBuilder<T>

  fun label(text: String): CellBuilder<JLabel> = component(JLabel(text))

  operator fun <T : JComponent> T.invoke(vararg constraints: CCFlags): CellBuilder<T> = component(this).constraints(*constraints)

  @JvmName("invokeComponent")
  fun <T : JComponent> invoke(component: T, vararg constraints: CCFlags): CellBuilder<T> = component(component).constraints(*constraints)

  val grow: CCFlags get() = CCFlags.grow

  val growX: CCFlags get() = CCFlags.growX

  /** A sub-cell whose components go one below the other (isVerticalFlow) or side by side. */
  fun cell(isVerticalFlow: Boolean = false, isFullWidth: Boolean = false, init: InnerCell.() -> Unit) {
    val panel = javax.swing.JPanel()
    panel.layout = javax.swing.BoxLayout(panel, if (isVerticalFlow) javax.swing.BoxLayout.Y_AXIS else javax.swing.BoxLayout.X_AXIS)
    panel.isOpaque = false
    component(panel).constraints(*(if (isFullWidth) arrayOf(CCFlags.growX) else emptyArray()))
    object : InnerCell() {
      override fun <T : JComponent> component(component: T): CellBuilder<T> {
        panel.add(component)
        return CellBuilder(component)
      }
    }.init()
  }
}
