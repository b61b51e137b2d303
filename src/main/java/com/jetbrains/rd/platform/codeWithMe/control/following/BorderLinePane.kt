/*
 * A Swing component that paints itself after normal painting as a solid rectangle of its
 * background color, covering its full width and height.
 */
package com.jetbrains.rd.platform.codeWithMe.control.following

import com.intellij.openapi.rd.fill2DRect
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Rectangle
import javax.swing.JComponent

class BorderLinePane : JComponent() {
  public override fun paint(g: Graphics) {
    super.paint(g)

    (g as Graphics2D).fill2DRect(Rectangle(0, 0, this.width, this.height), this.background)
  }
}
