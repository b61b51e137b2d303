/*
 * Holds a shared logger and a marker string constant for remote execution helpers.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.diagnostic.Logger

object RemoteCredentialsEx {
  val logger = Logger.getInstance(RemoteCredentialsEx::class.java)

  const val execOutputMarker = "REMOTE_EXEC_OUTPUT_MARKER_"

}
