/*
 * Styles a project-running label with a small font, the success foreground colour and a 1-pixel
 * gap between icon and text.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.util.ui.JBFont
import com.intellij.util.ui.UIUtil

import javax.swing.JLabel

internal object SshRecentConnectionsPanelProjectRunningLabelStyle : (JLabel) -> Unit {
      override fun invoke(label: JLabel) {
        label.iconTextGap = 1
        label.foreground = UIUtil.getLabelSuccessForeground()
        label.font = JBFont.small()
      }
    }
