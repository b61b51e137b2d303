/*
 * Makes a button non-opaque so the background behind it shows through.
 */
package com.jetbrains.gateway.ssh.panels

import javax.swing.JButton

object SshRecentConnectionsPanelNewConnectionButtonStyle : (JButton) -> Unit {
  override fun invoke(button: JButton) {
    button.isOpaque = false
  }
}
