// Stand-in for kotlinx.coroutines' ExecutorCoroutineDispatcher: dispatches onto an executor.
package kotlinx.coroutines

import java.io.Closeable
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import kotlin.coroutines.CoroutineContext

open class ExecutorCoroutineDispatcher(val executor: Executor, private val name: String = executor.toString()) : CoroutineDispatcher(), Closeable {
  /**
   * A rejected task throws here; kotlinx.coroutines cancels the job and runs the task on
   * Dispatchers.IO instead.
   */
  override fun dispatch(context: CoroutineContext, block: Runnable) = executor.execute(block)

  override fun close() {
    (executor as? ExecutorService)?.shutdown()
  }

  override fun toString(): String = name
}

fun Executor.asCoroutineDispatcher(): ExecutorCoroutineDispatcher = ExecutorCoroutineDispatcher(this)
