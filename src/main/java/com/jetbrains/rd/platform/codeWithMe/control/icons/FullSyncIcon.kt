/*
 * Paints a Swing icon as one filled strip along its bottom edge, with all sizes given unscaled and
 * passed through JBUI.scale on every query, so they follow the current UI scale.
 */
package com.jetbrains.rd.platform.codeWithMe.control.icons

import com.intellij.util.ui.JBUI
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.Rectangle2D
import javax.swing.Icon

class FullSyncIcon(
  var color: Color? = null,
  private val unscaledWidth: Int = 16,
  private val unscaledHeight: Int = 24,
  val unscaledThickness:Int = 2
) : Icon {

  private val thickness
    get() = JBUI.scale(unscaledThickness)

  override fun getIconWidth(): Int {
    return JBUI.scale(unscaledWidth)
  }

  override fun getIconHeight(): Int {
    return JBUI.scale(unscaledHeight)
  }

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    // Drawing on a copy lets dispose drop the hint and color without touching the caller's
    // Graphics.
    val g2d = g.create() as Graphics2D
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)

    val width = iconWidth.toFloat()
    val height = thickness.toFloat()
    // At scale 1 with defaults, the 2-pixel strip starts at y + 22.
    val stripY = y + iconHeight - height

    g2d.color = color ?: Color.GRAY
    g2d.fill(Rectangle2D.Float(x.toFloat(), stripY, width, height))

    g2d.dispose()
  }
}
