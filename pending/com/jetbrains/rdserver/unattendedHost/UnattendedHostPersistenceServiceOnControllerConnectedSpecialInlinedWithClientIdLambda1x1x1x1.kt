/*
 * When invoked, first refreshes the persistence service's state, then attaches its file editor
 * manager listener using the session and lifetime held by the connection waiter.
 */
package com.jetbrains.rdserver.unattendedHost

internal class UnattendedHostPersistenceServiceOnControllerConnectedSpecialInlinedWithClientIdLambda1x1x1x1(val outer: UnattendedHostPersistenceServiceOnControllerConnectedClosure1x1x1) : () -> Unit {
    override fun invoke() {
        updateAndAttach()
    }

    fun updateAndAttach() {
        outer.outer.outer.outer.updateState()
        outer.outer.outer.outer.attachMyFileEditorManagerListener(outer.outer.outer.session, outer.outer.outer.lifetime)
    }
}
