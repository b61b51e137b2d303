package com.jetbrains.plugins.remotesdk.target.vagrant

import com.google.common.util.concurrent.FutureCallback
import com.intellij.remote.RemoteCredentials
import com.intellij.ui.StatusPanel
import com.intellij.util.ui.UIUtil

/**
 * Receives the machine's SSH settings from Vagrant: on success they are shown and used; on failure
 * the status update is tried again with the next attempt number.
 */
internal class VagrantTargetConfigurableSettingsCallback(private val configurable: VagrantTargetConfigurable,
                                                            private val loadConfigAction: StatusPanel.Action,
                                                            private val vagrantFolder: String,
                                                            private val machineName: String?,
                                                            private val recursion: Int) : FutureCallback<RemoteCredentials?> {
  override fun onSuccess(credentials: RemoteCredentials?) {
    UIUtil.invokeLaterIfNeeded {
      configurable.useVagrantSettings(credentials, vagrantFolder, machineName)
      loadConfigAction.done()
    }
  }

  override fun onFailure(t: Throwable) {
    configurable.updateStatus(vagrantFolder, machineName, loadConfigAction, recursion + 1)
  }
}
