package com.jetbrains.gateway.ssh

/**
 * Logs when the client to server transfer finishes.
 */
internal class SshPortForwarderBeginForwardingClosure2x1x1x1 : suspend () -> Unit {
  override suspend fun invoke() {
    SshPortForwarder.LOG.info("Client to server transfer ended")
  }
}
