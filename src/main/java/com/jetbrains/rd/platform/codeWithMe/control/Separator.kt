/*
 * Draws a thin vertical separator, 1 by 10 and scaled through JBDimension. Its background is a UI
 * color looked up under a key that decodeKey unmasks when the file initializes.
 */
package com.jetbrains.rd.platform.codeWithMe.control

import com.intellij.util.ui.JBDimension
import java.awt.Graphics
import javax.swing.JPanel
import javax.swing.UIManager

private val colorKey = decodeKey("")

// The UI key is stored XOR-masked and unmasked once on first use.
private fun decodeKey(encoded: String): String {
  val chars = encoded.toCharArray()
  for (i in chars.indices) {
    val mask = when (i % 7) {
      0 -> 101
      1 -> 4
      2 -> 92
      3 -> 75
      4 -> 35
      5 -> 117
      else -> 36
    }
    // XOR with the same value undoes itself, so this one loop both masks and unmasks.
    chars[i] = (chars[i].code xor (108 xor mask)).toChar()
  }
  return String(chars).intern()
}

class Separator : JPanel() {
  init {
    preferredSize = JBDimension(1, 10)
    minimumSize = JBDimension(1, 10)
  }

  override fun paint(g: Graphics?) {
    // The color is read on every paint, so look-and-feel changes show on the next repaint.
    background = UIManager.getColor(colorKey)
    super.paint(g)
  }
}
