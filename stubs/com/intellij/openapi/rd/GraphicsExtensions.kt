// Stand-in for the IDE platform's Kotlin painting helpers for Graphics2D.
@file:JvmName("GraphicsExtensions")

package com.intellij.openapi.rd

import java.awt.Color
import java.awt.Graphics2D
import java.awt.geom.Rectangle2D

/** Fills [rect] with [color] and restores the previous paint. */
fun Graphics2D.fill2DRect(rect: Rectangle2D, color: Color) {
  val oldColor = this.color
  this.color = color
  fill(rect)
  this.color = oldColor
}
