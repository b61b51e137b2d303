/*
 * On invocation, it starts a background IO coroutine on the handle's lifetime, waits two seconds,
 * then ends that lifetime through its definition.
 */
package com.jetbrains.gateway.thinClientLink

import com.intellij.openapi.rd.util.startIOBackgroundAsync
import kotlinx.coroutines.delay

internal class ThinClientHandleTerminateOnClose(private val handle: ThinClientHandle) : (Unit) -> Unit {
  override fun invoke(it: Unit) {
    handle.lifetime.startIOBackgroundAsync {
      delay(2_000)
      // The flag is read only after the delay, so a restart flagged during those two seconds keeps
      // the lifetime alive.
      if (!handle.restartNeeded) {
        ThinClientHandle.logger.debug("Terminating handle lifetime for ${handle.uid}")
        handle.lifetimeDef.terminate()
      }
    }
  }
}
