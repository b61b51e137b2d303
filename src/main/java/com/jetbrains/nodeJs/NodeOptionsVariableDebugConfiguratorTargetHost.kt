package com.jetbrains.nodeJs

import com.intellij.execution.target.ResolvedPortBinding
import com.intellij.util.Function

/**
 * Gives the host the target process should use to reach the IDE's publish port.
 */
internal object NodeOptionsVariableDebugConfiguratorTargetHost : Function<ResolvedPortBinding, String> {
  override fun `fun`(binding: ResolvedPortBinding): String {
    return binding.targetEndpoint.host
  }
}
