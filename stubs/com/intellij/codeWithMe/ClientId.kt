// Stand-in for the IDE platform's ClientId (who a piece of work is done for: the host or a guest).
package com.intellij.codeWithMe

data class ClientId(val value: String) {
    companion object {
        private val currentId = ThreadLocal<ClientId?>()

        /** The host's own id. */
        @JvmStatic
        val localId: ClientId = ClientId("Host")

        /** The id the current thread works for; the host's own when none is set. */
        @JvmStatic
        val current: ClientId get() = currentId.get() ?: localId

        /** The id the current thread works for, or null when none is set (work for the host). */
        @JvmStatic
        val currentOrNull: ClientId? get() = currentId.get()

        /** Whether the current work is done for the host itself. */
        @JvmStatic
        val isCurrentlyUnderLocalId: Boolean get() = current == localId

        /** Where the switching of client ids is traced. */
        @JvmStatic
        val clientIdLogger: com.intellij.openapi.diagnostic.Logger = com.intellij.openapi.diagnostic.Logger.getInstance(ClientId::class.java)

        /** The service that keeps the current thread's client id by its value. */
        @JvmStatic
        val cachedService: ClientIdService? = object : ClientIdService {
            override var clientIdValue: String?
                get() = currentId.get()?.value
                set(value) = currentId.set(value?.let { ClientId(it) })

            override fun isValid(clientId: ClientId?): Boolean = clientId != null &&
                (clientId == localId || com.intellij.openapi.client.ClientSessionsManager.getAppSessions(true).any { it.clientId == clientId } ||
                 com.intellij.openapi.client.ClientSessionsManager.hasProjectSession(clientId))
        }

        @JvmStatic
        fun <T> withClientId(clientId: ClientId?, action: () -> T): T {
            val previous = currentId.get()
            currentId.set(clientId)
            try {
                return action()
            } finally {
                currentId.set(previous)
            }
        }
    }
}
