/*
 * Suspending producer that asks HostRunMethods.getAnyStatus for whatever status the host reports
 * for the stored IDE and project paths, querying again on every invocation.
 */
package com.jetbrains.gateway.ssh.deploy.methods

import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.jetbrains.gateway.ssh.HighLevelHostAccessor

internal class HostRunMethodsExistingStatusProducer(
  private val worker: HighLevelHostAccessor,
  private val remoteIdePath: String,
  private val remoteProjectPath: String
) : suspend () -> UnattendedHostStatus? {
  override suspend fun invoke(): UnattendedHostStatus? {
    return HostRunMethods.getAnyStatus(worker, remoteIdePath, remoteProjectPath)
  }
}
