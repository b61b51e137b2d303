/*
 * Supplies the port forwarding settings page for a project, offering it to the settings dialog
 * only while the host runs in unattended mode.
 */
package com.jetbrains.rdserver.portForwarding.remoteDev

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableProvider
import com.intellij.openapi.project.Project
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager

class RemoteDevPortForwardingSettingsConfigurableProvider(val project: Project) : ConfigurableProvider() {
  override fun createConfigurable(): Configurable {
    return RemoteDevPortForwardingConfigurable(project)
  }

  override fun canCreateConfigurable(): Boolean {
    // Read on each call rather than cached.
    return UnattendedHostManager.getInstance().isUnattendedMode
  }
}
