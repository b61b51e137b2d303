/*
 * Function object that refreshes the recent-connections panel whenever it is invoked.
 */
package com.jetbrains.gateway.ssh.panels

class SshRecentConnectionsPanelRefreshAfterConnect(private val panel: SshRecentConnectionsPanel) : () -> Unit {
  override fun invoke() {
    panel.update()
  }
}
