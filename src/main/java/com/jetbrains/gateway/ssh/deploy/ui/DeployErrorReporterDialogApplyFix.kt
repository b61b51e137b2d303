/*
 * Runs the chosen fix action with a progress indicator and returns true when it finishes. Any
 * failure is rethrown as a DeployException whose message adds a note naming the fix. Cancellation
 * exceptions pass through unchanged, so they are not reported as fix failures.
 */
package com.jetbrains.gateway.ssh.deploy.ui

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.Futures
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.deploy.DeployException

internal class DeployErrorReporterDialogApplyFix(
  private val closure: DeployErrorReporterDialogFixAndRetry<*>
) : suspend (ProgressIndicator) -> Boolean {
  override suspend operator fun invoke(indicator: ProgressIndicator): Boolean {
    // Needs the closure to have been created with a non-null fixer, otherwise this throws.
    val fixer = closure.fixer!!
    val newError = GatewayBundle.message("ssh.deploy.error.dialog.something.failed", fixer.text)

    return try {
      fixer.execute(indicator)

      true
    } catch (e: DeployException) {
      throw DeployException(DeployException.composeErrorMessages(e, newError), e, emptyList())
    } catch (e: Throwable) {
      if (Futures.isCancellation(e)) {
        throw e
      }

      throw DeployException(DeployException.composeErrorMessages(e, newError), e, emptyList())
    }
  }
}
