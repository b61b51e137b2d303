/*
 * Predicate that asks each delegating action ids provider whether the given action id is
 * blacklisted for the given guest project session.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rdserver.core.GuestProjectSession
import java.util.function.Predicate

internal class BackendDelegatingActionIdsProviderBlackListsAction(private val actionId: String, private val session: GuestProjectSession) :
    Predicate<BackendDelegatingActionIdsProvider> {
    override fun test(it: BackendDelegatingActionIdsProvider) = it.isBlackListed(actionId, session)
}
