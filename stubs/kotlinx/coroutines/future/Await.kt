// Stand-in for kotlinx.coroutines' CompletionStage.await.
package kotlinx.coroutines.future

import kotlinx.coroutines.suspendCancellable
import java.util.concurrent.CompletionException
import java.util.concurrent.CompletionStage
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Cancelling the waiter leaves the stage running in this stub; kotlinx.coroutines also cancels it
 * when it is a Future.
 */
suspend fun <T> CompletionStage<T>.await(): T = suspendCancellable { cont ->
  whenComplete { value, error ->
    if (error == null) cont.resume(value)
    else cont.resumeWithException((error as? CompletionException)?.cause ?: error)
  }
}
