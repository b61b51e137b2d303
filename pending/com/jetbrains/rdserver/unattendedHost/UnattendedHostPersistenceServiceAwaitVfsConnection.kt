/*
 * Subscribes to the VFS model's connected property on the session protocol for the given lifetime,
 * using ConnectedStateCallback, which stops listening once it returns true.
 */
package com.jetbrains.rdserver.unattendedHost

import com.jetbrains.codeWithMe.model.getVfsModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseUntil
import com.jetbrains.rdserver.core.GuestProjectSession

internal class UnattendedHostPersistenceServiceAwaitVfsConnection(
    val outer: UnattendedHostPersistenceService,
    val session: GuestProjectSession,
    val lifetime: Lifetime
) : Runnable {
    override fun run() {
        getVfsModel(session.protocol).connected.adviseUntil(lifetime, ConnectedStateCallback(this))
    }
}
