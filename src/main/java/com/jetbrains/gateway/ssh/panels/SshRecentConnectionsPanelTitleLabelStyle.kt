/*
 * Styles a label with JBFont's h3 font in bold.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.util.ui.JBFont
import javax.swing.JLabel

object SshRecentConnectionsPanelTitleLabelStyle : (JLabel) -> Unit {
  override fun invoke(label: JLabel) {
    label.font = JBFont.h3().asBold()
  }
}
