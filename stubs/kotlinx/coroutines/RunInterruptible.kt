// Stand-in for kotlinx.coroutines' runInterruptible: runs blocking code, interrupting its thread on cancellation.
package kotlinx.coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext

suspend fun <T> runInterruptible(context: CoroutineContext = EmptyCoroutineContext, block: () -> T): T =
  withContext(context) {
    val job = coroutineContext[Job] as JobImpl<*>
    val thread = Thread.currentThread()
    val handler: (Throwable) -> Unit = { thread.interrupt() }
    job.invokeOnCancel(handler)
    try {
      block()
    }
    catch (e: InterruptedException) {
      throw CancellationException("Interrupted on cancellation").apply { initCause(e) }
    }
    finally {
      job.removeCancelHandler(handler)
      Thread.interrupted()
    }
  }
