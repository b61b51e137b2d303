package com.jetbrains.nodeJs

import com.intellij.util.Function

/**
 * Hands the container gateway to the ports handler.
 */
internal class NodeDebugProgramRunnerSetConnectionGateway(private val portsHandler: NodeDebugPortsHandler) : Function<NodeDebugConnectionGateway, Unit> {
  override fun `fun`(gateway: NodeDebugConnectionGateway) {
    portsHandler.gateway = gateway
  }
}
