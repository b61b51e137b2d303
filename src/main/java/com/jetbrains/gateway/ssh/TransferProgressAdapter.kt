/*
 * Reports bytes transferred to an IDE progress indicator as a fraction of a known total, and
 * passes the indicator's cancel flag through as the tracker's cancellation.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.gateway.ssh.deploy.TransferProgressTracker

class TransferProgressAdapter(
  private val progressIndicator: ProgressIndicator,
  private val totalBytes: Long,
) : TransferProgressTracker {
  override val isCancelled: Boolean get() = progressIndicator.isCanceled

  override fun updateProgress(transferred: Long) {
    // The indicator switches to determinate on the first update, so a bar can show until then.
    if (progressIndicator.isIndeterminate) {
      progressIndicator.isIndeterminate = false
    }
    // For example, 512 of 2048 bytes gives a fraction of 0.25.
    progressIndicator.fraction = transferred.toDouble() / totalBytes
  }
}
