/*
 * Abstracts a connection to a remote host, which runs commands tied to a Lifetime and exposes file
 * transfer, tunnelling and per-connection user data.
 */
package com.jetbrains.gateway.ssh.deploy

import com.intellij.openapi.util.UserDataHolder
import com.jetbrains.gateway.ssh.HostTunnelConnector
import com.jetbrains.rd.util.lifetime.Lifetime

interface HostCommandExecutor {
  val fileAccessor: HostFileAccessor
  val tunnelConnector: HostTunnelConnector
  val host: String
  val user: String

  suspend fun executeCommand(
    lifetime: Lifetime,
    vararg command: ShellArgument,
    mergeStderrIntoStdout: Boolean = false,
    useTty: Boolean = true
  ): CommandExecutionResultWithRawStreams

  val userData: UserDataHolder
}
