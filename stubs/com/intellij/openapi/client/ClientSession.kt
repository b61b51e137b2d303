// Stand-in for the IDE platform's ClientSession (the host's side of one connected client).
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId

interface ClientSession {
    val clientId: ClientId

    /** Whether this is the host's own session. */
    val isLocal: Boolean get() = clientId == ClientId.localId
    fun <T : Any> getService(serviceClass: Class<T>): T?
}
