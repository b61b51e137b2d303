/*
 * Decides whether a client project session may run a given action by first working out the
 * action's access requirements and then checking them against the session's
 * ClientPermissionManager. For guest sessions, registered backend providers can supply the
 * requirements; otherwise the action needs Full access or gets AccessRequirements.EMPTY.
 * filterAction ties the two steps together and maps the outcome to OK or FORBIDDEN.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSession
import com.jetbrains.rd.actions.AccessLevelMarker
import com.jetbrains.rd.actions.AccessRequirements
import com.jetbrains.rd.actions.AccessRequirements.Full
import com.jetbrains.rd.actions.AccessRequirements.Listed
import com.jetbrains.rd.platform.codeWithMe.permissions.FileAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.RunAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.ToolWindowAccessLevel
import com.jetbrains.rd.ui.bindable.ActionFilterProvider
import com.jetbrains.rd.ui.bindable.ActionFilterResult
import com.jetbrains.rdserver.core.GuestProjectSession
import com.jetbrains.rdserver.permissions.ClientPermissionManager

internal class AccessActionFilterProvider : ActionFilterProvider {

  companion object {
    private fun areSatisfied(permissionManager: ClientPermissionManager, requirements: AccessRequirements): kotlin.Boolean {
      return when(requirements) {
        is Listed -> requirements.levels.all { hasAccessLevel(permissionManager, it) }
        Full -> permissionManager.hasFullAccess()
      }
    }

    private fun hasAccessLevel(permissionManager: ClientPermissionManager,
                               requiredAccessLevel: AccessLevelMarker): kotlin.Boolean {
      // A marker whose kind has no matching permission field yields null here, so the requirement
      // is treated as unmet.
      val access = getAccessLevel(permissionManager, requiredAccessLevel) ?: return false
      // Granted and required levels are of the same kind, so ordinals compare rank: required
      // ordinal 1 against granted ordinal 2 passes, and 2 against 1 fails.
      return requiredAccessLevel.ordinal <= access.ordinal
    }

    private fun getAccessLevel(permissionManager: ClientPermissionManager,
                               requiredAccessLevel: AccessLevelMarker): AccessLevelMarker? {
      return when (requiredAccessLevel) {
        is ToolWindowAccessLevel -> permissionManager.toolWindowAccess
        is TerminalAccessLevel -> permissionManager.terminalAccess
        is FileAccessLevel -> permissionManager.fileAccess
        is RunAccessLevel -> permissionManager.runAccess
        else -> null
      }
    }
  }

  override fun filterAction(session: ClientProjectSession, actionId: String, action: AnAction): ActionFilterResult {
    val permissionManager = ClientPermissionManager.getInstance(session as ClientSession)
    val requirements = getAccessRequirements(session, actionId, action)
    if (!areSatisfied(permissionManager, requirements)) return ActionFilterResult.FORBIDDEN
    return ActionFilterResult.OK
  }


  override fun getAccessRequirements(session: ClientProjectSession, actionId: String, action: AnAction): AccessRequirements {
    var isBlackListed = false
    if (session is GuestProjectSession) {
      // the first provider that reports explicit requirements decides
      for (provider in BackendDelegatingActionIdsProvider.EP_NAME.extensionList) {
        val backendRequirements = provider.getAccessRequirements(actionId, session)
        if (backendRequirements != null) return backendRequirements
        // Blacklist hits only count for providers checked before one returns explicit
        // requirements, because that return ends the loop and ignores them.
        isBlackListed = isBlackListed || provider.isBlackListed(actionId, session)
      }
    }
    // An action is treated as blacklisted or known when ActionManager returns an id for it, and
    // then it requires Full access.
    return if (isBlackListed || ActionManager.getInstance().getId(action) != null) Full else AccessRequirements.EMPTY
  }

}
