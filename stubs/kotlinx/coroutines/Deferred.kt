// Stand-in for kotlinx.coroutines' Deferred: a job with a result.
package kotlinx.coroutines

interface Deferred<out T> : Job {
  suspend fun await(): T

  fun getCompleted(): T
}
