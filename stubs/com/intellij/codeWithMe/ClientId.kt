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
