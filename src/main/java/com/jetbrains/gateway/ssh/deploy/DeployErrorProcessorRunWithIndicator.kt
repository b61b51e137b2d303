package com.jetbrains.gateway.ssh.deploy

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.rd.util.ProgressCoroutineScope

/**
 * Runs the [action] with the indicator of the modal progress scope.
 */
internal class DeployErrorProcessorRunWithIndicator<T>(
    private val action: suspend (ProgressIndicator) -> T
) : suspend (ProgressCoroutineScope) -> T {
  override suspend fun invoke(scope: ProgressCoroutineScope): T {
    // Only the indicator is passed on, so the action never sees or cancels the progress scope
    // itself.
    return action(scope.indicator)
  }
}
