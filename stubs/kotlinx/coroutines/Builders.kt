// Stand-in for kotlinx.coroutines' coroutine builders: launch, async, coroutineScope, withContext, runBlocking.
package kotlinx.coroutines

import java.util.concurrent.LinkedBlockingQueue
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.createCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine

fun CoroutineScope.launch(context: CoroutineContext = EmptyCoroutineContext,
                          start: CoroutineStart = CoroutineStart.DEFAULT,
                          block: suspend CoroutineScope.() -> Unit): Job {
  val coroutine = JobImpl<Unit>(JobImpl.newContext<Unit>(coroutineContext, context))
  JobImpl.start(coroutine, start, block)
  return coroutine
}

fun <T> CoroutineScope.async(context: CoroutineContext = EmptyCoroutineContext,
                             start: CoroutineStart = CoroutineStart.DEFAULT,
                             block: suspend CoroutineScope.() -> T): Deferred<T> {
  // the caller reads the failure through await, so it is not reported as uncaught
  val coroutine = JobImpl<T>(JobImpl.newContext<T>(coroutineContext, context)) { }
  JobImpl.start(coroutine, start, block)
  return coroutine
}

suspend fun <R> coroutineScope(block: suspend CoroutineScope.() -> R): R {
  val outerContext = coroutineContext
  return suspendCoroutine { outer ->
    val scope = JobImpl<R>(outerContext) { outer.resumeWith(it) }
    block.startCoroutine(scope, scope)
  }
}

suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T {
  val outerContext = coroutineContext
  // Cancellation is checked only before the block in this stub; kotlinx.coroutines also throws if
  // the job is cancelled when the block returns.
  outerContext[Job]?.let { if (it.isCancelled) throw (it as? JobImpl<*>)?.cancellationCause ?: CancellationException() }
  return suspendCoroutine { outer ->
    val scope = JobImpl<T>(outerContext + context) { outer.resumeWith(it) }
    block.createCoroutine(scope, scope).resume(Unit)
  }
}

val CoroutineScope.isActive: Boolean get() = coroutineContext[Job]?.isActive ?: true

fun CoroutineScope.cancel(cause: CancellationException? = null) {
  coroutineContext[Job]?.cancel(cause)
}

fun <T> runBlocking(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> T): T {
  val queue = LinkedBlockingQueue<Runnable>()
  val loop = object : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) { queue.put(block) }
    override fun toString(): String = "BlockingEventLoop"
  }
  val base = if (context[ContinuationInterceptor] == null) context + loop else context
  var done: Result<T>? = null
  val coroutine = JobImpl<T>(base) {
    done = it
    queue.put(Runnable { })
  }
  block.createCoroutine(coroutine, coroutine).resume(Unit)
  while (done == null) {
    queue.take().run()
  }
  return done!!.getOrThrow()
}
