// Stand-in for the IDE platform's ClientSession (the host's side of one connected client).
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId

interface ClientSession {
    val clientId: ClientId
    fun <T : Any> getService(serviceClass: Class<T>): T?
}
