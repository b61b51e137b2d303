// Stand-in for kotlinx.coroutines' cancellable suspension: resumes once, with CancellationException if the job is cancelled first.
package kotlinx.coroutines

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class CancellableContinuation<T> internal constructor(private val delegate: Continuation<T>) : Continuation<T> {
  private val resumed = AtomicBoolean()
  internal var onCancel: (() -> Unit)? = null
  internal var cleanup: (() -> Unit)? = null

  override val context: CoroutineContext get() = delegate.context

  override fun resumeWith(result: Result<T>) {
    if (resumed.compareAndSet(false, true)) {
      cleanup?.invoke()
      delegate.resumeWith(result)
    }
  }

  val isActive: Boolean get() = !resumed.get()

  /**
   * A second handler replaces the first in this stub; kotlinx.coroutines throws
   * IllegalStateException when a handler is already set.
   */
  fun invokeOnCancellation(handler: () -> Unit) {
    onCancel = handler
  }
}

suspend fun <T> suspendCancellable(block: (CancellableContinuation<T>) -> Unit): T {
  val job = coroutineContext[Job] as? JobImpl<*>
  job?.cancellationCause?.let { throw it as? CancellationException ?: CancellationException(it.message).apply { initCause(it) } }
  return suspendCoroutine { raw ->
    val cont = CancellableContinuation(raw)
    if (job != null) {
      val handler: (Throwable) -> Unit = { cause ->
        cont.onCancel?.invoke()
        cont.resumeWithException(cause as? CancellationException ?: CancellationException(cause.message).apply { initCause(cause) })
      }
      cont.cleanup = { job.removeCancelHandler(handler) }
      job.invokeOnCancel(handler)
    }
    block(cont)
  }
}

suspend fun <T> suspendCancellableCoroutine(block: (CancellableContinuation<T>) -> Unit): T = suspendCancellable(block)
