/*
 * Reports a running transferred count and lets the transfer poll for cancellation.
 */
package com.jetbrains.gateway.ssh.deploy

interface TransferProgressTracker {
  fun updateProgress(transferred: Long)
  val isCancelled: Boolean
}
