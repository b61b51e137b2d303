/*
 * Builds the deploy error dialog from the exception's message, the gathered diagnostics and the
 * log path, shows it, and returns the same dialog.
 */
package com.jetbrains.gateway.ssh.deploy

import com.jetbrains.gateway.ssh.deploy.ui.DeployErrorReporterDialog
import com.jetbrains.gateway.ssh.deploy.fixes.DeployDiagnosticElement
import kotlinx.coroutines.CoroutineScope
import com.intellij.openapi.progress.ProgressIndicator

import java.nio.file.Path
import java.util.concurrent.atomic.AtomicReference

internal class DeployErrorProcessorShowErrorDialog<T>(
    private val exception: DeployException,
    private val errors: List<DeployDiagnosticElement>,
    private val newLogPath: AtomicReference<Path?>,
    val retryAction: suspend (ProgressIndicator) -> T
) : suspend (CoroutineScope) -> DeployErrorReporterDialog<T> {
  override suspend fun invoke(scope: CoroutineScope): DeployErrorReporterDialog<T> {
    // newLogPath must be set before invoke runs, since its value is asserted non-null; the retry
    // action receives this instance, which exposes retryAction.
    return DeployErrorReporterDialog(
      exception.message,
      errors,
      newLogPath.get()!!,
      DeployErrorProcessorDialogRetryAction(this)
    ).also {
      it.show()
    }
  }
}
