/*
 * Deferred callback that removes a forwarded port, identified only by its number, through the port
 * forwarding manager when invoked.
 */
package com.jetbrains.rdserver.portForwarding.remoteDev

import com.jetbrains.rdserver.portForwarding.PortForwardingManager

internal class RemoteDevPortForwardingPersistentSettingsManagerRemovePort(
    private val portForwardingProjectService: PortForwardingManager,
    private val portNumber: Int
) : () -> Unit {
    override fun invoke() {
        portForwardingProjectService.removePort(portNumber)
    }
}
