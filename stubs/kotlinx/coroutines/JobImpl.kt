// Stand-in for kotlinx.coroutines' job machinery: a coroutine body that completes after its children, cancels them and reports failures to its parent.
package kotlinx.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.createCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.startCoroutine

open class JobImpl<T>(parentContext: CoroutineContext, private val onDone: ((Result<T>) -> Unit)? = null) :
  Deferred<T>, CoroutineScope, Continuation<T> {
  private val lock = Object()
  private val parent: JobImpl<*>? = parentContext[Job] as? JobImpl<*>
  private val children = ArrayList<JobImpl<*>>()
  private val completionHandlers = ArrayList<(Throwable?) -> Unit>()
  private val cancelHandlers = ArrayList<(Throwable) -> Unit>()
  private var bodyResult: Result<T>? = null
  private var finalResult: Result<T>? = null
  private var cancelCause: Throwable? = null
  private var lazyStart: (() -> Unit)? = null

  final override val context: CoroutineContext = parentContext + this
  override val coroutineContext: CoroutineContext get() = context

  init {
    parent?.attachChild(this)
  }

  private fun attachChild(child: JobImpl<*>) {
    val cause = synchronized(lock) {
      children.add(child)
      cancelCause
    }
    if (cause != null) child.cancelWith(cause as? CancellationException ?: CancellationException("Parent failed").apply { initCause(cause) })
  }

  /**
   * A LAZY job that has not started counts as active in this stub; in kotlinx.coroutines it is not
   * active until started.
   */
  override val isActive: Boolean get() = synchronized(lock) { finalResult == null && cancelCause == null }
  override val isCompleted: Boolean get() = synchronized(lock) { finalResult != null }
  override val isCancelled: Boolean get() = synchronized(lock) { cancelCause != null }

  val cancellationCause: Throwable? get() = synchronized(lock) { cancelCause }

  fun setLazy(starter: () -> Unit) {
    lazyStart = starter
  }

  override fun start(): Boolean {
    val s = synchronized(lock) { lazyStart.also { lazyStart = null } } ?: return false
    s()
    return true
  }

  override fun cancel(cause: CancellationException?) {
    cancelWith(cause ?: CancellationException("Job was cancelled"))
  }

  internal fun cancelWith(cause: Throwable) {
    val (kids, handlers) = synchronized(lock) {
      if (cancelCause != null || finalResult != null) return
      cancelCause = cause
      children.toList() to cancelHandlers.toList().also { cancelHandlers.clear() }
    }
    handlers.forEach { it(cause) }
    val childCause = cause as? CancellationException ?: CancellationException("Parent job failed").apply { initCause(cause) }
    kids.forEach { it.cancelWith(childCause) }
    // a lazy coroutine that never started completes right away
    if (synchronized(lock) { lazyStart != null }) {
      synchronized(lock) { lazyStart = null }
      resumeWith(Result.failure(childCause))
    }
  }

  /** Runs [handler] when this job is cancelled (at once if it already is). */
  fun invokeOnCancel(handler: (Throwable) -> Unit) {
    val cause = synchronized(lock) {
      if (cancelCause == null) {
        cancelHandlers.add(handler)
        return
      }
      cancelCause
    }
    handler(cause!!)
  }

  fun removeCancelHandler(handler: (Throwable) -> Unit) {
    synchronized(lock) { cancelHandlers.remove(handler) }
  }

  override fun resumeWith(result: Result<T>) {
    synchronized(lock) {
      if (bodyResult != null) return
      bodyResult = result
    }
    result.exceptionOrNull()?.let { if (it !is CancellationException) cancelWith(it) }
    tryFinish()
  }

  /** A supervisor is not cancelled by a failing child; the failure goes to the thread's uncaught handler instead. */
  protected open val isSupervisor: Boolean get() = false

  private fun childDone(child: JobImpl<*>, failure: Throwable?) {
    if (failure != null && failure !is CancellationException) {
      if (!isSupervisor) cancelWith(failure)
      else Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), failure)
    }
    synchronized(lock) { children.remove(child) }
    tryFinish()
  }

  private fun tryFinish() {
    val (result, handlers) = synchronized(lock) {
      val body = bodyResult ?: return
      if (finalResult != null || children.isNotEmpty()) return
      val cause = cancelCause
      val r: Result<T> = when {
        body.isFailure -> body
        cause != null -> Result.failure(cause)
        else -> body
      }
      finalResult = r
      r to completionHandlers.toList().also { completionHandlers.clear() }
    }
    val failure = result.exceptionOrNull()
    handlers.forEach { it(failure) }
    onDone?.invoke(result)
    // A job with onDone passes no failure to its parent, so a failing async does not cancel its
    // parent here; in kotlinx.coroutines it does.
    if (parent != null) parent.childDone(this, if (onDone != null) null else failure)
    else if (onDone == null && failure != null && failure !is CancellationException) {
      Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), failure)
    }
  }

  override fun invokeOnCompletion(handler: (cause: Throwable?) -> Unit) {
    val done = synchronized(lock) {
      val r = finalResult
      if (r == null) {
        completionHandlers.add(handler)
        return
      }
      r
    }
    handler(done.exceptionOrNull())
  }

  override suspend fun join() {
    start()
    suspendCancellable<Unit> { cont -> invokeOnCompletion { cont.resume(Unit) } }
  }

  override suspend fun await(): T {
    start()
    suspendCancellable<Unit> { cont -> invokeOnCompletion { cont.resume(Unit) } }
    return getCompleted()
  }

  override fun getCompleted(): T {
    val r = synchronized(lock) { finalResult } ?: throw IllegalStateException("This job has not completed yet")
    return r.getOrThrow()
  }

  override fun toString(): String = "Job(${if (isCompleted) "completed" else if (isCancelled) "cancelling" else "active"})"

  companion object {
    internal fun <R> newContext(scopeContext: CoroutineContext, context: CoroutineContext): CoroutineContext {
      val merged = scopeContext + context
      return if (merged[ContinuationInterceptor] == null) merged + Dispatchers.Default else merged
    }

    internal fun <R> start(coroutine: JobImpl<R>, start: CoroutineStart, block: suspend CoroutineScope.() -> R) {
      // A DEFAULT coroutine cancelled before dispatch still runs its body in this stub; in
      // kotlinx.coroutines it does not start at all.
      when (start) {
        CoroutineStart.UNDISPATCHED -> block.startCoroutine(coroutine, coroutine)
        CoroutineStart.LAZY -> {
          val cont = block.createCoroutine(coroutine, coroutine)
          coroutine.setLazy { cont.resume(Unit) }
        }
        else -> block.createCoroutine(coroutine, coroutine).resume(Unit)
      }
    }

    val EMPTY: CoroutineContext = EmptyCoroutineContext
  }
}
