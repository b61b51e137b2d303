/*
 * Supplies theme colors for a status label in normal, warning and danger states, each with a
 * background and foreground. Each color is looked up by a key from an array that decodeStrings
 * fills once, at object initialization, and falls back to the given default. decodeStrings runs
 * decodeBlock twice, the second call writing from where the first stopped.
 */
package com.jetbrains.rd.platform.codeWithMe.unattendedHost

import com.intellij.ui.ColorUtil
import com.intellij.ui.JBColor
import java.awt.Color

object StatusLabelColors {
    // Decoded once when the object is initialized
    private val strings = decodeStrings()

    val NormalBackground = JBColor.namedColor(strings[0], JBColor.PanelBackground.rgb)

    val NormalForeground = JBColor.namedColor(strings[7],
      JBColor(ColorUtil.withAlpha(Color(0xffffff), 0.7), ColorUtil.withAlpha(Color(0xffffff), 0.7))
    )

    val WarningBackground = JBColor.namedColor(
      strings[3],
      JBColor(ColorUtil.withAlpha(Color(0xf4af3d), 0.7), ColorUtil.withAlpha(Color(0xf4af3d), 0.7))
    )

    val WarningForeground = JBColor.namedColor(
      strings[9],
      JBColor(ColorUtil.withAlpha(Color(0xffffff), 0.7), ColorUtil.withAlpha(Color(0xffffff), 0.7))
    )

    /**
     * Unlike the other fallbacks, the light-theme danger background is opaque and only the dark
     * one gets 70% alpha.
     */
    val DangerBackground = JBColor.namedColor(
      strings[5],
      JBColor(Color(0xe05555), ColorUtil.withAlpha(Color(0xe05555), 0.7))
    )

    val DangerForeground = JBColor.namedColor(
      strings[11],
      JBColor(ColorUtil.withAlpha(Color(0xffffff), 0.7), ColorUtil.withAlpha(Color(0xffffff), 0.7))
    )

    private fun decodeStrings(): Array<String> {
      val result = arrayOfNulls<String>(12)
      // The returned count is the next free slot, so the second block appends rather than
      // overwrites.
      val count = decodeBlock("", '%'.code, 63, result, 0)
      decodeBlock("", '2'.code, 54, result, count)
      @Suppress("UNCHECKED_CAST")
      return result as Array<String>
    }

    // Each piece after the first is preceded by a char holding its length
    private fun decodeBlock(data: String, firstLength: Int, seed: Int, out: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      var index = -1
      do {
        index++
        val chars = data.substring(index, index + length).toCharArray()
        for (j in chars.indices) {
          // The key depends on position mod 7, so j = 8 uses the same value as j = 1.
          chars[j] = (chars[j].code xor (seed xor when (j % 7) {
            0 -> 97
            1 -> 110
            2 -> 10
            3 -> 85
            4 -> 87
            5 -> 95
            else -> 35
          })).toChar()
        }
        out[count++] = String(chars).intern()
        index += length
        if (index < data.length) {
          length = data[index].code
        }
      } while (index < data.length)
      return count
    }
}
