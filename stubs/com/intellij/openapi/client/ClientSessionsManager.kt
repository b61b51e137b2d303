// Stand-in for the IDE platform's ClientSessionsManager: the sessions of the connected clients, in the application and per project.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

class ClientSessionsManager private constructor() {
    companion object {
        private val appSessions = CopyOnWriteArrayList<ClientAppSession>()
        private val projectSessions = CopyOnWriteArrayList<ClientProjectSession>()

        /** Adds a client's session in the application until [disposable] is disposed. */
        @JvmStatic
        fun registerAppSession(session: ClientAppSession, disposable: Disposable) {
            appSessions += session
            Disposer.register(disposable) { appSessions -= session }
        }

        /** Adds a client's session in its project until [disposable] is disposed. */
        @JvmStatic
        fun registerProjectSession(session: ClientProjectSession, disposable: Disposable) {
            projectSessions += session
            Disposer.register(disposable) { projectSessions -= session }
        }

        /** The application sessions of the connected clients (the host has none of its own here). */
        @JvmStatic
        fun getAppSessions(includeLocal: Boolean): List<ClientAppSession> = appSessions.toList()

        /** The sessions of the connected clients in the project (the host has none of its own here). */
        @JvmStatic
        fun getProjectSessions(project: Project, includeLocal: Boolean): List<ClientProjectSession> = projectSessions.filter { it.project == project }

        /** The session of the current client in the project. */
        @JvmStatic
        fun getProjectSession(project: Project): ClientProjectSession? = getProjectSession(project, ClientId.current)

        /**
         * Null for any client without a registered session, the host included; the platform always
         * holds a local one.
         */
        @JvmStatic
        fun getProjectSession(project: Project, clientId: ClientId): ClientProjectSession? =
            projectSessions.firstOrNull { it.project == project && it.clientId == clientId }

        /** The session of the current client in the application. */
        @JvmStatic
        fun getAppSession(): ClientAppSession? = appSessions.firstOrNull { it.clientId == ClientId.current }

        internal fun hasProjectSession(clientId: ClientId): Boolean = projectSessions.any { it.clientId == clientId }
    }
}
