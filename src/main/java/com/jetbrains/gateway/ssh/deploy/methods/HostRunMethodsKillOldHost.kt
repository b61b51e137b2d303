/*
 * Suspending action, run inside a progress coroutine scope, that acts through the deploy context's
 * host accessor.
 */
package com.jetbrains.gateway.ssh.deploy.methods

import com.intellij.openapi.rd.util.ProgressCoroutineScope
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.jetbrains.gateway.ssh.HostDeployInputs

// Kills the host IDE that is already running on the project
internal class HostRunMethodsKillOldHost(
  private val context: HostDeployInputs.FullySpecified,
  private val oldHostStatus: UnattendedHostStatus,
  private val remoteProjectPath: String
) : suspend (ProgressCoroutineScope) -> Unit {
  override suspend fun invoke(scope: ProgressCoroutineScope) {
    // Takes the IDE path from the old host's status rather than from the deploy being started, so
    // the IDE that is actually running is the one stopped.
    context.hostAccessor.killHostIde(oldHostStatus.idePath, remoteProjectPath)
  }
}
