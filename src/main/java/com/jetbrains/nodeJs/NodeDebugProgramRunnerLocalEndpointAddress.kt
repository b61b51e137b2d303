package com.jetbrains.nodeJs

import com.intellij.execution.target.ResolvedPortBinding
import com.intellij.util.Function
import java.net.InetSocketAddress

/**
 * The local end of the debug port's binding, where the debugger connects.
 */
internal object NodeDebugProgramRunnerLocalEndpointAddress : Function<ResolvedPortBinding, InetSocketAddress> {
  override fun `fun`(binding: ResolvedPortBinding): InetSocketAddress {
    return InetSocketAddress(binding.localEndpoint.host, binding.localEndpoint.port)
  }
}
