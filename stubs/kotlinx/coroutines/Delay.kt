// Stand-in for kotlinx.coroutines' delay and yield.
package kotlinx.coroutines

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume

internal object DelayScheduler {
  val executor = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "kotlinx.coroutines.DefaultDelay").apply { isDaemon = true } }
}

suspend fun delay(timeMillis: Long) {
  suspendCancellable<Unit> { cont ->
    if (timeMillis <= 0) {
      cont.resume(Unit)
      return@suspendCancellable
    }
    val future = DelayScheduler.executor.schedule({ cont.resume(Unit) }, timeMillis, TimeUnit.MILLISECONDS)
    cont.invokeOnCancellation { future.cancel(false) }
  }
}

/**
 * This resumes at once without dispatching, so other coroutines on this thread do not run;
 * kotlinx.coroutines' yield redispatches.
 */
suspend fun yield() = delay(0)
