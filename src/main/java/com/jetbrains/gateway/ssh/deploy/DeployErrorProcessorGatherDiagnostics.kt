/*
 * A progress-scope action that asks each provider in order for entries and appends them to the
 * caller-owned list, so results are read from that list rather than from a return value.
 */
package com.jetbrains.gateway.ssh.deploy

import com.intellij.icons.AllIcons
import com.intellij.openapi.rd.util.ProgressCoroutineScope
import com.intellij.remoteDev.util.createSubProgress
import com.intellij.util.Futures
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.deploy.fixes.DeployDiagnosticElement
import com.jetbrains.gateway.ssh.deploy.fixes.DeployDiagnosticProvider

/**
 * Collects diagnostics from every fixer; a failing fixer is reported as a diagnostic entry of its own.
 */
internal class DeployErrorProcessorGatherDiagnostics(
    private val fixers: List<DeployDiagnosticProvider>,
    private val diagnosticData: ArrayList<DeployDiagnosticElement>
) : suspend (ProgressCoroutineScope) -> Unit {
  override suspend fun invoke(scope: ProgressCoroutineScope) {
    for (fixer in fixers) {
      try {
        // Each provider gets an equal share of the indicator; with four providers each
        // sub-progress covers 0.25.
        val p = scope.indicator.createSubProgress(1.0 / fixers.size)
        diagnosticData.addAll(fixer.gatherAdditionalDiagnosticInfo(p))
      }
      catch (ex: Throwable) {
        // Rethrowing stops the whole loop instead of recording cancellation as a failed provider.
        if (Futures.isCancellation(ex)) throw ex // Check for cancellation
        DeployErrorProcessor.logger.error("Fixer $fixer failed unexpectedly", ex)
        diagnosticData.add(DeployDiagnosticElement.TextOutput(GatewayBundle.message("ssh.deploy.diagnostic.provider.failed", fixer, ex), ex.stackTraceToString(), AllIcons.General.Error))
      }
      // Clears secondary text so one provider's status does not carry over to the next.
      scope.indicator.text2 = ""
    }
  }
}
