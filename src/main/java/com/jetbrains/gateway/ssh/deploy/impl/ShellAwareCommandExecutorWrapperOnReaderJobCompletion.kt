/*
 * Completion handler for a stream-reading job: it logs unexpected failures, traces end of stream
 * and completes the close event.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.intellij.openapi.util.NlsSafe
import com.intellij.util.Futures
import java.util.concurrent.CompletableFuture

internal class ShellAwareCommandExecutorWrapperOnReaderJobCompletion(
  private val debugString: @NlsSafe String,
  private val closeEvent: CompletableFuture<Unit>
) : ((Throwable?) -> Unit) {
  override operator fun invoke(it: Throwable?) {
    // Cancellation is an expected way for the reader to stop, so only other throwables are logged
    // as errors.
    if (it != null && !Futures.isCancellation(it)) {
      ShellAwareCommandExecutorWrapper.logger.error("Exception in coroutine for ${debugString}", it)
    }
    if (ShellAwareCommandExecutorWrapper.logger.isTraceEnabled()) {
      ShellAwareCommandExecutorWrapper.logger.trace("Got EOF in stream for ${debugString}")
    }
    // Reached on every outcome (normal end, failure or cancellation), so anything waiting on
    // closeEvent is always released.
    this.closeEvent.complete(Unit)
  }
}
