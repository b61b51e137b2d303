/*
 * Supplies a last-resort diagnostic for a deploy failure: a generic failure text, then the
 * exception's class and message, with its stack trace passed as the entry's second argument.
 */
package com.jetbrains.gateway.ssh.deploy

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.deploy.fixes.DeployDiagnosticElement
import com.jetbrains.gateway.ssh.deploy.fixes.DeployDiagnosticProvider

class DeployErrorProcessorFallbackDiagnosticProvider(private val ex: DeployException) : DeployDiagnosticProvider {
  override suspend fun gatherAdditionalDiagnosticInfo(progress: ProgressIndicator): List<DeployDiagnosticElement> {
    return listOf(
      DeployDiagnosticElement.TextOutput(GatewayBundle.message("ssh.deploy.failed.mysteriously")),
      DeployDiagnosticElement.TextOutput("${ex.javaClass.canonicalName}: ${ex.message}", ex.stackTraceToString())
    )
  }
}
