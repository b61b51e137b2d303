// Stand-in for the rd library's RdTask: a call's result, set once, that can be waited for.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.IRdTask
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.reactive.OptProperty
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

open class RdTask<T> : IRdTask<T> {
    private val done = CountDownLatch(1)
    override val result: OptProperty<RdTaskResult<T>> = OptProperty()

    fun set(value: T) = set(RdTaskResult.Success(value))
    fun setCancelled() = set(RdTaskResult.Cancelled())

    /** Sets the result unless one is set already. */
    fun set(res: RdTaskResult<T>) {
        synchronized(this) {
            if (result.hasValue) return
            result.set(res)
        }
        done.countDown()
    }

    override fun wait(timeoutMs: Long): Boolean = done.await(timeoutMs, TimeUnit.MILLISECONDS)

    companion object {
        fun <T> fromResult(value: T): RdTask<T> = RdTask<T>().also { it.set(value) }
        fun <T> faulted(e: Throwable): RdTask<T> = RdTask<T>().also { it.set(RdTaskResult.Fault(e)) }
    }
}
