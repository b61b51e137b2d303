package com.jetbrains.nodeJs

import com.intellij.execution.target.ResolvedPortBinding
import com.intellij.util.Function

/**
 * Gives the port number, as text, that the target sees for the IDE's publish port.
 */
internal object NodeOptionsVariableDebugConfiguratorTargetPort : Function<ResolvedPortBinding, String> {
  override fun `fun`(binding: ResolvedPortBinding): String {
    return binding.targetEndpoint.port.toString()
  }
}
