// Stand-in for the platform's JavaScript debugger library: the current pause of a VM, and resuming or stepping from it.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise

interface SuspendContextManager<CONTEXT : SuspendContext<*>> {
  val context: CONTEXT?

  fun continueVm(stepAction: StepAction): Promise<*>
}
