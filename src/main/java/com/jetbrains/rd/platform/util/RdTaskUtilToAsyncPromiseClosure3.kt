/*
 * Identity mapper: the throwable passed in is returned as is.
 */
package com.jetbrains.rd.platform.util

internal object RdTaskUtilToAsyncPromiseClosure3 : (Throwable) -> Throwable {
  override fun invoke(e: Throwable): Throwable = e
}
