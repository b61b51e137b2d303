// Stand-in for kotlinx.coroutines' Dispatchers: pooled daemon threads, the Swing event thread, or no dispatch.
package kotlinx.coroutines

import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.SwingUtilities
import kotlin.coroutines.CoroutineContext

object Dispatchers {
  private fun factory(prefix: String): ThreadFactory {
    val counter = AtomicInteger()
    return ThreadFactory { r -> Thread(r, "$prefix-${counter.incrementAndGet()}").apply { isDaemon = true } }
  }

  val Default: CoroutineDispatcher =
    ExecutorCoroutineDispatcher(Executors.newFixedThreadPool(maxOf(2, Runtime.getRuntime().availableProcessors()), factory("DefaultDispatcher")), "Dispatchers.Default")

  val IO: CoroutineDispatcher = ExecutorCoroutineDispatcher(Executors.newCachedThreadPool(factory("IODispatcher")), "Dispatchers.IO")

  val Main: CoroutineDispatcher = object : CoroutineDispatcher() {
    // This runs in place on the event thread, like kotlinx.coroutines' Main.immediate; its plain
    // Main always dispatches.
    override fun isDispatchNeeded(context: CoroutineContext): Boolean = !SwingUtilities.isEventDispatchThread()
    override fun dispatch(context: CoroutineContext, block: Runnable) = SwingUtilities.invokeLater(block)
    override fun toString(): String = "Dispatchers.Main"
  }

  val Unconfined: CoroutineDispatcher = object : CoroutineDispatcher() {
    override fun isDispatchNeeded(context: CoroutineContext): Boolean = false
    override fun dispatch(context: CoroutineContext, block: Runnable) = block.run()
    override fun toString(): String = "Dispatchers.Unconfined"
  }
}
