// Stand-in for the platform's list of the actions a guest may run on the backend and the access each needs.
package host

import com.jetbrains.rd.actions.AccessLevelMarker
import com.jetbrains.rd.actions.AccessRequirements
import com.jetbrains.rd.platform.codeWithMe.permissions.FileAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.RunAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rdserver.actions.BackendDelegatingActionIdsProvider
import com.jetbrains.rdserver.core.GuestProjectSession

class GuestActionIds : BackendDelegatingActionIdsProvider {
    override fun getAccessRequirements(actionId: String, session: GuestProjectSession): AccessRequirements? =
        REQUIREMENTS[actionId]?.let { AccessRequirements.Listed(it) }

    override fun isBlackListed(actionId: String, session: GuestProjectSession): Boolean = actionId in BLACK_LISTED

    companion object {
        /** The action a guest's request verb runs. */
        val ACTIONS: Map<String, String> = mapOf(
            "open" to "OpenFile", "edit" to "EditorTyping", "follow" to "FollowHost", "terminal" to "ActivateTerminalToolWindow",
            "forward" to "ForwardPort", "run" to "RunConfiguration", "exit" to "Exit")

        private val REQUIREMENTS: Map<String, List<AccessLevelMarker>> = mapOf(
            "OpenFile" to listOf(FileAccessLevel.READ), "EditorTyping" to listOf(FileAccessLevel.EDIT),
            "FollowHost" to listOf(FileAccessLevel.READ), "ActivateTerminalToolWindow" to listOf(TerminalAccessLevel.TYPE),
            "ForwardPort" to listOf(RunAccessLevel.READ), "RunConfiguration" to listOf(RunAccessLevel.RUN))

        private val BLACK_LISTED = setOf("Exit")
    }
}
