// Stand-in for the rd library's IRdTask: the pending result of a call.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.reactive.IOptPropertyView

interface IRdTask<out T> {
    val result: IOptPropertyView<RdTaskResult<T>>

    val isSucceeded: Boolean get() = result.valueOrNull is RdTaskResult.Success
    val isCanceled: Boolean get() = result.valueOrNull is RdTaskResult.Cancelled
    val isFaulted: Boolean get() = result.valueOrNull is RdTaskResult.Fault

    /** Waits up to [timeoutMs] for the result; false if none came. */
    fun wait(timeoutMs: Long): Boolean
}
