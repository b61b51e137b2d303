/*
 * Turns byte counts into progress updates on an optional tracker. It aborts the transfer with a
 * CancellationException once the tracker reports cancellation. Without a tracker, it does nothing.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.gateway.ssh.deploy.TransferProgressTracker
import java.util.concurrent.CancellationException

internal class SshPipeFileAccessorProgressReporter(private val progressCallback: TransferProgressTracker?) : (Long) -> Unit {
  override fun invoke(it: Long) {
    progressCallback?.let { callback ->
      if (callback.isCancelled)
        // The check runs before updating, so a cancelled tracker receives no further progress.
        throw CancellationException()
    }
    // failures while reporting progress are swallowed
    SshPipeFileAccessor.logger.runCatching {
      progressCallback?.updateProgress(it)
    }
  }
}
