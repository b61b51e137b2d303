// Stand-in for kotlinx.coroutines' CoroutineScope.
package kotlinx.coroutines

import kotlin.coroutines.CoroutineContext

interface CoroutineScope {
  val coroutineContext: CoroutineContext
}

fun CoroutineScope(context: CoroutineContext): CoroutineScope {
  val withJob = if (context[Job] == null) context + JobImpl<Unit>(context) else context
  return object : CoroutineScope {
    override val coroutineContext: CoroutineContext = withJob
  }
}
