// Stand-in for the platform's inspector protocol library: a frame of the async part of a stack (where the awaited call was made); it has no scopes.
package org.jetbrains.wip

import com.intellij.openapi.project.Project
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.Scope

class WipAsyncCallFrame(override val functionName: String?, val scriptId: String, override val line: Int, override val column: Int) : CallFrame {
  override val variableScopes: List<Scope>
    get() = emptyList()

  override val evaluateContext: EvaluateContext = object : EvaluateContext {
    override fun evaluate(expression: String, additionalContext: Map<String, Any>?, enableBreak: Boolean, project: Project?): Promise<EvaluateResult> =
      Promises.rejectedPromise(IllegalStateException("an async frame cannot evaluate"))
  }
}
