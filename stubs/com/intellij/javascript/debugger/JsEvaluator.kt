// Stand-in for the platform's JavaScript debugger evaluator: evaluates expressions in a call frame's context.
package com.intellij.javascript.debugger

import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import org.jetbrains.debugger.EvaluateContext

class JsEvaluator(private val process: JavaScriptDebugProcess<*>, private val context: EvaluateContext) : XDebuggerEvaluator() {
  override fun evaluate(expression: String, callback: XEvaluationCallback, expressionPosition: XSourcePosition?) {
    context.evaluate(expression, null, false, process.session.project)
      .onSuccess {
        // an error's description is its message and then its stack
        if (it.wasThrown) callback.errorOccurred(it.value.valueString?.lineSequence()?.first() ?: "exception")
        else callback.evaluated(JsValue(process, "result", it.value))
      }
      .onError { callback.errorOccurred(it.message ?: it.toString()) }
  }
}
