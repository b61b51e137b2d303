/*
 * Suspend no-argument action that logs the end of the client-to-server transfer via
 * SshPortForwarder's logger.
 */
package com.jetbrains.gateway.ssh

internal class SshPortForwarderLogClientToServerEnd : suspend () -> Unit {
  override suspend fun invoke() {
    SshPortForwarder.LOG.info("Client to server transfer ended")
  }
}
