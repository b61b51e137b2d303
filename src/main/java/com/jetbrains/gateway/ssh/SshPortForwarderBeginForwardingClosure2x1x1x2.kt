package com.jetbrains.gateway.ssh

/**
 * Logs when the server to client transfer finishes.
 */
internal class SshPortForwarderBeginForwardingClosure2x1x1x2 : suspend () -> Unit {
  override suspend fun invoke() {
    SshPortForwarder.LOG.info("Server to client transfer ended")
  }
}
