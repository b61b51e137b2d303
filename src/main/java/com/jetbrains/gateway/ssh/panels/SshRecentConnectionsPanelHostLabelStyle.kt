/*
 * Gives a host label a bold h3 heading font when applied.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.util.ui.JBFont

import javax.swing.JLabel

internal object SshRecentConnectionsPanelHostLabelStyle : (JLabel) -> Unit {
    override fun invoke(label: JLabel) {
      label.font = JBFont.h3().asBold()
    }
  }
