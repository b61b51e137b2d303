// Stand-in for the platform's JavaScript debugger library: an evaluate context over a VM's value manager.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise

abstract class EvaluateContextBase<VALUE_MANAGER : ValueManager>(val valueManager: VALUE_MANAGER) : EvaluateContext {
  /** Clears the value caches once the evaluation ends, since it may have changed values. */
  protected fun refreshOnDone(promise: Promise<*>) {
    promise.onProcessed { valueManager.clearCaches() }
  }

  protected open fun releaseObjects() {
  }
}
