// Stand-in for kotlinx.coroutines' Job: a cancellable piece of work with a completion.
package kotlinx.coroutines

import kotlin.coroutines.CoroutineContext

interface Job : CoroutineContext.Element {
  companion object Key : CoroutineContext.Key<Job>

  override val key: CoroutineContext.Key<*> get() = Key

  val isActive: Boolean
  val isCompleted: Boolean
  val isCancelled: Boolean

  fun start(): Boolean

  fun cancel(cause: CancellationException? = null)

  suspend fun join()

  /**
   * This returns nothing in this stub; kotlinx.coroutines returns a DisposableHandle.
   */
  fun invokeOnCompletion(handler: (cause: Throwable?) -> Unit)

  val onJoin: kotlinx.coroutines.selects.SelectClause0 get() = kotlinx.coroutines.selects.SelectClause0(this)
}
