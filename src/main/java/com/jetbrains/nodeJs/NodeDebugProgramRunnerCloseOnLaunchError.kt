package com.jetbrains.nodeJs

import io.netty.channel.Channel
import java.util.function.Consumer

/**
 * The launch failed: the publish port is closed, and so is the container gateway if one was made.
 */
internal class NodeDebugProgramRunnerCloseOnLaunchError(
  private val channel: Channel,
  private val nodeDebugConfigurator: NodeOptionsVariableDebugConfigurator,
) : Consumer<Throwable> {
  override fun accept(error: Throwable) {
    channel.close()
    nodeDebugConfigurator.debugConnectionGatewayPromise.onSuccess { it.close() }
  }
}
