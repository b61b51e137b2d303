// Stand-in for the IDE platform's built-in web server tokens: the token a signed request carries.
package org.jetbrains.builtInWebServer

import java.util.UUID

private val token: String = UUID.randomUUID().toString()

/** The token this IDE's built-in server accepts from its own pages. */
fun acquireToken(): String = token
