/*
 * Styles a modal-dialog label like the unresponsive-IDE style, with a small font, the error
 * foreground and a 1-pixel icon-text gap.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.util.ui.JBFont
import com.intellij.util.ui.UIUtil

import javax.swing.JLabel

internal object SshRecentConnectionsPanelModalDialogLabelStyle : (JLabel) -> Unit {
      override fun invoke(label: JLabel) {
        label.iconTextGap = 1
        label.foreground = UIUtil.getErrorForeground()
        label.font = JBFont.small()
      }
    }
