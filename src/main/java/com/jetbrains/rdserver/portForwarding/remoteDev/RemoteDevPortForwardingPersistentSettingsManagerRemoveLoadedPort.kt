/*
 * Wraps one known forwarded port as a no-argument callback that, when run, removes it from the
 * port forwarding manager by its host port number.
 */
package com.jetbrains.rdserver.portForwarding.remoteDev

import com.jetbrains.rdserver.portForwarding.ForwardedPortInfo
import com.jetbrains.rdserver.portForwarding.PortForwardingManagerImpl

internal class RemoteDevPortForwardingPersistentSettingsManagerRemoveLoadedPort(private val port: ForwardedPortInfo,
                                    private val manager: RemoteDevPortForwardingPersistentSettingsManager,
                                    private val portForwardingManager: PortForwardingManagerImpl) : () -> Unit {
  override fun invoke() {
    portForwardingManager.removePort(port.hostPort)
  }
}
