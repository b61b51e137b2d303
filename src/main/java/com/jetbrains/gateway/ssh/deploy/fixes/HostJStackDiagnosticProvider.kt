/*
 * Fetches a jstack dump of the remote IDE backend through HighLevelHostAccessor and always returns
 * exactly one diagnostic element. On success it is an attached file, and on failure other than
 * cancellation it is a text message.
 */
package com.jetbrains.gateway.ssh.deploy.fixes

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.Futures
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import org.jetbrains.annotations.ApiStatus

/**
 * Provides diagnostic information with the output of the host side jstack command.
 */
@ApiStatus.Internal
class HostJStackDiagnosticProvider(
  val executor: HighLevelHostAccessor,
  val remoteIdePath: String,
  val remoteProjectPath: String
) : DeployDiagnosticProvider {
  override suspend fun gatherAdditionalDiagnosticInfo(progress: ProgressIndicator): List<DeployDiagnosticElement> {
    progress.text2 = GatewayBundle.message("getting.ide.backend.stack.trace")

    // Failures become a readable message rather than aborting the diagnostics.
    val result = try {
      executor.getJstackDump(remoteIdePath, remoteProjectPath).toByteArray()
    } catch (ex: Throwable) {
      // Cancellation is rethrown so that stopping the operation still reaches the caller instead
      // of being reported as a failed dump.
      if (Futures.isCancellation(ex)) {
        throw ex
      }

      LOG.info("Getting jstack from host failed", ex)
      return listOf(DeployDiagnosticElement.TextOutput(GatewayBundle.message("ssh.deploy.could.not.jstack", ex.message ?: "No message")))
    }

    // toByteArray() encodes the dump string as UTF-8.
    return listOf(DeployDiagnosticElement.AttachedFile("host-jstack.txt", result))
  }

  companion object {
    private val LOG = Logger.getInstance(HostJStackDiagnosticProvider::class.java)
  }
}
