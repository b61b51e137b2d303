package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.actions.AccessRequirements

/** Decides whether a client may run an action; an action runs for a client only when every provider says OK. */
interface ActionFilterProvider {
  fun filterAction(session: ClientProjectSession, actionId: String, action: AnAction): ActionFilterResult

  fun getAccessRequirements(session: ClientProjectSession, actionId: String, action: AnAction): AccessRequirements

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ActionFilterProvider> = ExtensionPointName.create("com.jetbrains.rd.actionFilterProvider")

    /**
     * all() short-circuits at the first result that is not OK. An empty extension list allows
     * every action.
     */
    fun isAllowed(session: ClientProjectSession, actionId: String, action: AnAction): Boolean =
      EP_NAME.extensionList.all { it.filterAction(session, actionId, action) == ActionFilterResult.OK }
  }
}
