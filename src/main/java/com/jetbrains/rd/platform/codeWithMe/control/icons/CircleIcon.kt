/*
 * Draws a filled, antialiased circle as a square Swing icon, with its sizes scaled for the
 * display.
 */
package com.jetbrains.rd.platform.codeWithMe.control.icons

import com.intellij.util.ui.JBUI

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.Ellipse2D

import javax.swing.Icon

class CircleIcon(
  var color: Color? = Color.GRAY,
  private val unscaledDiameter: Int = 16,
  private val unscaledInset: Int = 0
) : Icon {

  /**
   * These are recomputed on every access, so scale changes apply; for example, diameter 16 and
   * inset 2 give a size of 16 + 2 × 2 = 20 before scaling.
   */
  private val inset get() = JBUI.scale(unscaledInset)
  private val diameter get() = JBUI.scale(unscaledDiameter)

  override fun getIconHeight(): Int = diameter + inset * 2
  override fun getIconWidth(): Int = iconHeight

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    // The hint and color are set on a copy of the graphics, which is disposed at the end, so they
    // don't reach the caller's graphics.
    val g2 = g.create() as Graphics2D
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)

    val xPosPlusInset = x + inset
    val yPosPlusInset = y + inset
    val diameter = diameter.toFloat()

    val shape = Ellipse2D.Float(
      xPosPlusInset.toFloat(),
      yPosPlusInset.toFloat(),
      diameter, diameter
    )

    // A null color falls back to gray.
    g2.color = color ?: Color.GRAY
    g2.fill(shape)

    g2.dispose()
  }

}
