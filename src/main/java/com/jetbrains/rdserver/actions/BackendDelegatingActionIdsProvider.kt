package com.jetbrains.rdserver.actions

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.actions.AccessRequirements
import com.jetbrains.rdserver.core.GuestProjectSession

/** Names the access an action needs when a guest runs it on the backend, or keeps it from guests. */
interface BackendDelegatingActionIdsProvider {
  fun getAccessRequirements(actionId: String, session: GuestProjectSession): AccessRequirements?

  fun isBlackListed(actionId: String, session: GuestProjectSession): Boolean

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<BackendDelegatingActionIdsProvider> = ExtensionPointName.create("com.jetbrains.rdserver.delegatingActionIdsProvider")

    fun isBlackListed(actionId: String, session: GuestProjectSession): Boolean =
      EP_NAME.extensionList.stream().anyMatch(BackendDelegatingActionIdsProviderBlackListsAction(actionId, session))
  }
}
