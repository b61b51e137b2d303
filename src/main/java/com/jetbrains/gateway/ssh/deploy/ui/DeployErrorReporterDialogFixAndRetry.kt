/*
 * Suspending callback that may apply a fix first, then runs the dialog's retry action and settles
 * the dialog's retryResult with its value, a cancellation or the thrown error.
 */
package com.jetbrains.gateway.ssh.deploy.ui

import com.jetbrains.gateway.ssh.deploy.DeployErrorProcessor
import com.jetbrains.gateway.ssh.deploy.fixes.DeployFixAction
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

// Applies the optional fix, then reruns the retry action and reports its outcome through retryResult
internal class DeployErrorReporterDialogFixAndRetry<T>(
  val dialog: DeployErrorReporterDialog<T>,
  val fixer: DeployFixAction?,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    try {
      if (fixer != null) {
        val originalResult = DeployErrorProcessor.runDeployActionWithProgressAndErrorHandling(
          DeployErrorReporterDialogApplyFix(this))
        // Any result except true, null included, cancels retryResult, so no retry runs after a
        // failed fix.
        if (originalResult != true) {
          dialog.retryResult.completeExceptionally(CancellationException())
          return
        }
      }
      dialog.retryResult.complete(dialog.retryAction!!())
    } catch (ex: Throwable) {
      // False means retryResult was already completed, so the error can only be logged.
      if (!dialog.retryResult.completeExceptionally(ex)) {
        DeployErrorReporterDialog.logger.error("Exception in deploy error dialog could not be propagated", ex)
      }
    }
  }
}
