/*
 * Suspend no-argument action that logs the end of the server-to-client transfer via
 * SshPortForwarder's logger.
 */
package com.jetbrains.gateway.ssh

internal class SshPortForwarderLogServerToClientEnd : suspend () -> Unit {
  override suspend fun invoke() {
    SshPortForwarder.LOG.info("Server to client transfer ended")
  }
}
