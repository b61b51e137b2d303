package com.jetbrains.gateway.ssh.deploy.fixes

import com.intellij.openapi.progress.ProgressIndicator

/**
 * Gathers extra information about a failed deploy for the error report.
 */
interface DeployDiagnosticProvider {
  /**
   * Suspends while gathering; an empty list adds nothing to the report.
   */
  suspend fun gatherAdditionalDiagnosticInfo(progress: ProgressIndicator): List<DeployDiagnosticElement>
}
