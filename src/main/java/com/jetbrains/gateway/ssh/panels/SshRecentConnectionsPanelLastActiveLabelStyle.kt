/*
 * Styles a last-active label with a small font and the theme colour for inactive title-pane info
 * text.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI

import javax.swing.JLabel

internal object SshRecentConnectionsPanelLastActiveLabelStyle : (JLabel) -> Unit {
    override fun invoke(label: JLabel) {
      label.foreground = JBUI.CurrentTheme.CustomFrameDecorations.titlePaneInactiveInfoForeground()
      label.font = JBFont.small()
    }
  }
