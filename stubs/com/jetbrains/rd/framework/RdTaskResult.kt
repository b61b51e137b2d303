// Stand-in for the rd library's RdTaskResult: how a call ended: with a value, cancelled, or with a fault.
package com.jetbrains.rd.framework

sealed class RdTaskResult<out T> {
    class Success<out T>(val value: T) : RdTaskResult<T>() { override fun toString() = "Success($value)" }
    class Cancelled<out T> : RdTaskResult<T>() { override fun toString() = "Cancelled" }
    class Fault<out T>(val reasonTypeFqn: String, val reasonMessage: String, val reasonAsText: String) : RdTaskResult<T>() {
        constructor(e: Throwable) : this(e.javaClass.name, e.message ?: e.javaClass.simpleName, e.stackTraceToString())
        constructor(e: RdFault) : this(e.reasonTypeFqn, e.reasonMessage, e.reasonAsText)
        /** The fault as the exception the calling end sees. */
        val error: RdFault get() = RdFault(reasonTypeFqn, reasonMessage, reasonAsText)
        override fun toString() = "Fault($reasonTypeFqn: $reasonMessage)"
    }

    /** The value, or an exception for a cancelled or failed call. */
    fun unwrap(): T = when (this) {
        is Success -> value
        is Cancelled -> throw java.util.concurrent.CancellationException("Task was cancelled")
        is Fault -> throw RdFault(reasonTypeFqn, reasonMessage, reasonAsText)
    }
}
