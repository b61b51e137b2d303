/*
 * Styles a label that reports an unresponsive IDE with a small font, the error foreground colour
 * and a 1-pixel icon-text gap.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.util.ui.JBFont
import com.intellij.util.ui.UIUtil

import javax.swing.JLabel

internal object SshRecentConnectionsPanelIdeUnresponsiveLabelStyle : (JLabel) -> Unit {
    override fun invoke(label: JLabel) {
      label.iconTextGap = 1
      label.foreground = UIUtil.getErrorForeground()
      label.font = JBFont.small()
    }
  }
