package com.jetbrains.gateway.ssh

/**
 * Milliseconds passed since [start], a System.nanoTime() value.
 */
internal class GoWorkerDeployerElapsedMs(private val start: Long) : () -> Long {
  override fun invoke(): Long = (System.nanoTime() - start) / 1_000_000
}
