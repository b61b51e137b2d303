/*
 * Counts the live client processes of one client version and fires clientsTerminated whenever that
 * count drops back to zero. Each registered lifetime adds one, and its termination takes one away.
 */
package com.jetbrains.gateway.thinClientLink

import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.Signal
import java.util.concurrent.atomic.AtomicInteger

class ClientVersionContext(val version: String) {

  companion object {
    private val logger = logger<ClientVersionContext>()
  }

  private val aliveProcessCount: AtomicInteger = AtomicInteger()
  private val clientsTerminatedSignal = Signal<Unit>()

  val clientsTerminated: ISource<Unit> = clientsTerminatedSignal

  fun registerClientProcessLifetime(lifetime: Lifetime, uid: String) {
    val newProcessCount = aliveProcessCount.incrementAndGet()
    if (logger.isDebugEnabled) {
      logger.debug("Registered new process for $version uid $uid, current count is $newProcessCount")
    }
    // onTerminationIfAlive returns false for a lifetime that has already ended, so the count is
    // decremented at once to stay balanced.
    if (!lifetime.onTerminationIfAlive { processTerminated(uid) }) {
      processTerminated(uid)
    }
  }

  private fun processTerminated(uid: String) {
    val newProcessCount = aliveProcessCount.decrementAndGet()
    if (logger.isDebugEnabled) {
      logger.debug("Process for version $version uid $uid terminated, current count is $newProcessCount")
    }
    // A negative count is logged and then undone, leaving the count at zero.
    if (newProcessCount < 0) {
      logger.error("Process count for version $version uid $uid is negative: $newProcessCount")
      aliveProcessCount.incrementAndGet()
    }
    else if (newProcessCount == 0) {
      // Only the step down to zero fires: with two registered processes, the first end leaves 1
      // and the second leaves 0 and fires.
      clientsTerminatedSignal.fire(Unit)
    }
  }
}
