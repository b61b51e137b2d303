// Stand-in for the rd library's SingleThreadScheduler: one daemon thread runs the queued actions in order until the lifetime ends.
package com.jetbrains.rd.util.threading

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class SingleThreadScheduler(lifetime: Lifetime, val name: String) : IScheduler {
    @Volatile
    private var thread: Thread? = null
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, name).also { it.isDaemon = true; thread = it }
    }

    init {
        lifetime.onTermination { executor.shutdown() }
    }

    override fun queue(action: () -> Unit) {
        if (executor.isShutdown) return
        executor.execute {
            try { action() } catch (t: Throwable) { System.err.println("[$name] ${t.javaClass.name}: ${t.message}") }
        }
    }

    override val isActive: Boolean get() = Thread.currentThread() === thread

    override fun flush() {
        if (isActive || executor.isShutdown) return
        val done = CountDownLatch(1)
        queue { done.countDown() }
        done.await(30, TimeUnit.SECONDS)
    }
}
