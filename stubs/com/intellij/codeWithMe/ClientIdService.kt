// Stand-in for the IDE platform's ClientIdService: keeps the current thread's client id by its value.
package com.intellij.codeWithMe

interface ClientIdService {
    var clientIdValue: String?

    /** Whether the id belongs to the host or to a client that is still connected. */
    fun isValid(clientId: ClientId?): Boolean
}
