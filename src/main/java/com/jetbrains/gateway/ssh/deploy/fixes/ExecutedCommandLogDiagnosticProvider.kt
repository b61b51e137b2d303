/*
 * Turns the log held by a LoggingHostCommandExecutorWrapper into diagnostic text, after showing a
 * progress message.
 */
package com.jetbrains.gateway.ssh.deploy.fixes

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.deploy.LoggingHostCommandExecutorWrapper
import org.jetbrains.annotations.ApiStatus

/**
 * Provides diagnostic information with executed commands stored in [executor].
 */
@ApiStatus.Internal
class ExecutedCommandLogDiagnosticProvider(
  val executor: LoggingHostCommandExecutorWrapper
) : DeployDiagnosticProvider {
  override suspend fun gatherAdditionalDiagnosticInfo(progress: ProgressIndicator): List<DeployDiagnosticElement> {
    progress.text2 = GatewayBundle.message("ssh.deploy.collecting.command.logs")

    // Each command string becomes one TextOutput in the same order, with default description and
    // icon; an empty log yields an empty list.
    return executor.getCommandStrings().map { command ->
      DeployDiagnosticElement.TextOutput(command)
    }
  }
}
