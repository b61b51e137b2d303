/*
 * When invoked, removes its stored transport from the projector server, passing 0 as the second
 * argument.
 */
package com.jetbrains.rdserver.unattendedHost

import org.jetbrains.projector.server.ProjectorServer

internal class UnattendedHostProjectorSupportRemoveTransport(
    val projectorServer: ProjectorServer,
    val transport: IncomingProjectorTransport
) : () -> Unit {
    override fun invoke() {
        removeTransport()
    }

    fun removeTransport() {
        projectorServer.removeTransport(transport, 0)
    }
}
