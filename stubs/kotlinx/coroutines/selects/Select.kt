// Stand-in for kotlinx.coroutines' select over job completions (onJoin clauses): runs the block of the first job that ends.
package kotlinx.coroutines.selects

import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellable
import kotlin.coroutines.resume

class SelectClause0(val job: Job)

class SelectBuilder<R> {
  internal val clauses = ArrayList<Pair<SelectClause0, suspend () -> R>>()

  operator fun SelectClause0.invoke(block: suspend () -> R) {
    clauses.add(this to block)
  }
}

suspend fun <R> select(builder: SelectBuilder<R>.() -> Unit): R {
  val clauses = SelectBuilder<R>().apply(builder).clauses
  val winner = suspendCancellable<Int> { cont ->
    clauses.forEachIndexed { index, (clause, _) -> clause.job.invokeOnCompletion { cont.resume(index) } }
  }
  return clauses[winner].second()
}
