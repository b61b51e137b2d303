/*
 * Identity mapper that returns the given throwable unchanged, never wrapping it.
 */
package com.jetbrains.rd.platform.util

internal object RdTaskUtilToAsyncPromiseClosure2 : (Throwable) -> Throwable {
  override fun invoke(e: Throwable): Throwable = e
}
