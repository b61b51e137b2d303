// Stand-in for kotlinx.coroutines' CoroutineDispatcher: resumes continuations through dispatch().
package kotlinx.coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

abstract class CoroutineDispatcher : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
  abstract fun dispatch(context: CoroutineContext, block: Runnable)

  open fun isDispatchNeeded(context: CoroutineContext): Boolean = true

  override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
    object : Continuation<T> {
      override val context: CoroutineContext get() = continuation.context
      override fun resumeWith(result: Result<T>) {
        if (isDispatchNeeded(context)) dispatch(context, Runnable { continuation.resumeWith(result) })
        else continuation.resumeWith(result)
      }
    }
}
