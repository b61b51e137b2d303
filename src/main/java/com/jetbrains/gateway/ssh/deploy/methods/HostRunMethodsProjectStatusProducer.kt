/*
 * Suspending producer that asks HostRunMethods.getStatusWithSuitableRemoteProject for a host
 * status matching the stored IDE and project paths. The result may be null, and a new lookup
 * happens on every invocation.
 */
package com.jetbrains.gateway.ssh.deploy.methods

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import java.time.Duration

internal class HostRunMethodsProjectStatusProducer(
  private val worker: HighLevelHostAccessor,
  private val remoteIdePath: String,
  private val remoteProjectPath: String,
  private val progress: ProgressIndicator,
  private val timeout: Duration
) : suspend () -> UnattendedHostStatus? {
  override suspend fun invoke(): UnattendedHostStatus? {
    return HostRunMethods.getStatusWithSuitableRemoteProject(worker, remoteIdePath, remoteProjectPath)
  }
}
