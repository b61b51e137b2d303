/*
 * Maps a resolved port binding to its target endpoint's host, used as a gateway host value.
 */
package com.jetbrains.nodeJs

import com.intellij.execution.target.ResolvedPortBinding
import com.intellij.util.Function

internal object GatewayHostFunction : Function<ResolvedPortBinding, String> {
  override fun `fun`(binding: ResolvedPortBinding): String {
    return binding.targetEndpoint.host
  }
}
