// Stand-in for the platform's inspector protocol library: lets an evaluated expression use await by wrapping it into an async function.
package org.jetbrains.wip

import com.intellij.openapi.project.Project

object PromiseEvaluationHandler {
  private val AWAIT = Regex("(^|[^\\w$.])await\\s")

  /** The expression to send and whether it was wrapped (its value is then a promise to await). */
  fun handleAwait(expression: String, project: Project?): Pair<String, Boolean> {
    if (!AWAIT.containsMatchIn(expression)) return Pair(expression, false)
    return Pair("(async function() { return (${expression.trim().removeSuffix(";")}); })()", true)
  }
}
