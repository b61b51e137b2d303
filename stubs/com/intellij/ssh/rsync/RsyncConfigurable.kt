// Stand-in for the IDE platform's RsyncConfigurable: the settings page that shows whether rsync is found.
package com.intellij.ssh.rsync

import com.intellij.openapi.options.Configurable
import javax.swing.JComponent
import javax.swing.JLabel

class RsyncConfigurable : Configurable {
  override fun getDisplayName(): String = "Rsync"

  override fun createComponent(): JComponent = JLabel("rsync: " + RsyncStatusService.getInstance().getCachedRsyncStatus())

  override fun isModified(): Boolean = false

  override fun apply() {}
}
