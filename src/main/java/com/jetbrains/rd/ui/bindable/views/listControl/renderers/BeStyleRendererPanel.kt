package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.ui.GraphicsConfig
import java.awt.AlphaComposite
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.LayoutManager
import javax.swing.JPanel

class BeStyleRendererPanel(private val opacity: Float?, layout: LayoutManager?) : JPanel(layout) {
  override fun paint(graphics: Graphics) {
              // No opacity, fully opaque or fully transparent: paint normally
              if (opacity == null || opacity == 1f ||
                  opacity == 0f) {
                  super.paint(graphics)
                  return
              }
  
              // Otherwise only the children are painted, blended with the given opacity
              val config = GraphicsConfig(graphics)
              val d = graphics as Graphics2D
              d.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity!!)
              super.paintChildren(d)
              config.restore()
  }
}
