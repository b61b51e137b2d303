package com.jetbrains.gateway.ssh

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor

/**
 * The worker deploy step run under the user-visible error handling: deploys the worker through the
 * given executor.
 */
internal class GoWorkerDeployerDeployAction(
  private val progressIndicator: ProgressIndicator,
  private val executor: HostCommandExecutor,
) : suspend () -> GoHighLevelHostAccessor? {
  override suspend fun invoke(): GoHighLevelHostAccessor? = GoWorkerDeployer.deploy(progressIndicator, executor)
}
