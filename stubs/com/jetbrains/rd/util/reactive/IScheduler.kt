// Stand-in for the rd library's IScheduler: runs queued actions one after another.
package com.jetbrains.rd.util.reactive

interface IScheduler {
    fun queue(action: () -> Unit)
    /** True on the thread that runs this scheduler's actions. */
    val isActive: Boolean
    /** Waits until the actions queued so far have run. */
    fun flush()

    fun invokeOrQueue(action: () -> Unit) = if (isActive) action() else queue(action)
}
