// Stand-in for kotlinx.coroutines' SupervisorJob: a job that a failing child does not cancel.
package kotlinx.coroutines

import kotlin.coroutines.EmptyCoroutineContext

fun SupervisorJob(parent: Job? = null): Job = SupervisorJobImpl(parent)

private class SupervisorJobImpl(parent: Job?) : JobImpl<Unit>(parent ?: EmptyCoroutineContext) {
  override val isSupervisor: Boolean get() = true
}
