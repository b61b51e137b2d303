/*
 * Completes an RdTask from a failure callback: cancellation exceptions produce a Cancelled result,
 * and every other throwable produces a Fault holding it.
 */
package com.jetbrains.rd.platform.util

import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.framework.impl.RdTask
import java.util.concurrent.CancellationException
import java.util.function.Consumer

internal class RdTaskUtilToRdTaskOnError<T>(internal val rdTask: RdTask<T>): Consumer<Throwable> {
  override fun accept(t: Throwable) {
    // Both the JDK and IntelliJ cancellation types count, so cancelling never surfaces as a Fault.
    if (t is CancellationException || t is ProcessCanceledException) {
      rdTask.result.set(RdTaskResult.Cancelled())
    } else {
      rdTask.result.set(RdTaskResult.Fault(t))
    }
  }
}
