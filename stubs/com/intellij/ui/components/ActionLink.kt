// Stand-in for the IDE platform's ActionLink: a borderless button that looks like a link.
package com.intellij.ui.components

import java.awt.Color
import java.awt.Cursor
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.JButton

open class ActionLink(text: String = "", listener: ActionListener? = null) : JButton(text) {
  /** Hidden instead of greyed out while disabled. */
  var isAutoHideOnDisable: Boolean = false

  init {
    isBorderPainted = false
    isContentAreaFilled = false
    isFocusPainted = false
    isOpaque = false
    foreground = Color(0x2F65CA)
    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    if (listener != null) addActionListener(listener)
  }

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    if (isAutoHideOnDisable) isVisible = enabled
  }

  /**
   * Empty in this stub; the platform adds an external-link icon.
   */
  fun setExternalLinkIcon() {}

  fun doClickAction(event: ActionEvent) = fireActionPerformed(event)
}
