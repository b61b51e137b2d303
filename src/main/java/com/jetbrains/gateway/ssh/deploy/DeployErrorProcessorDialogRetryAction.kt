package com.jetbrains.gateway.ssh.deploy

/**
 * Runs the deploy action again, with progress and error handling
 */
internal class DeployErrorProcessorDialogRetryAction<T>(
  private val dialogClosure: DeployErrorProcessorShowErrorDialog<T>,
) : suspend () -> T {
  /**
   * A retry goes through the full progress and error path again, so a failed retry can show the
   * dialog again and offer another retry.
   */
  override suspend fun invoke(): T {
    return DeployErrorProcessor.runDeployActionWithProgressAndErrorHandling(dialogClosure.retryAction)
  }
}
