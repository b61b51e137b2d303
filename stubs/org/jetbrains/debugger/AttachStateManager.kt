// Stand-in for the platform's JavaScript debugger library: whether the debugger is attached to a VM, and detaching from it.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise

interface AttachStateManager {
  val isAttached: Boolean

  fun detach(): Promise<*>
}
