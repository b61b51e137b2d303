/*
 * Sets up a JLabel as a small, error-coloured label with a one-pixel gap between its icon and
 * text.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.util.ui.JBFont
import com.intellij.util.ui.UIUtil
import javax.swing.JLabel

internal object ConnectionLostLabelStyle : (JLabel) -> Unit {
  override fun invoke(applyToComponent: JLabel) {
    applyToComponent.iconTextGap = 1
    applyToComponent.foreground = UIUtil.getErrorForeground()
    applyToComponent.font = JBFont.small()
  }
}
