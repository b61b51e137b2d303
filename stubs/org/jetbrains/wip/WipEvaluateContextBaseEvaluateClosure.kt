// Stand-in for the platform's inspector protocol library: turns a Runtime.callFunctionOn result into an evaluation result.
package org.jetbrains.wip

import com.intellij.util.Function
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.wip.protocol.runtime.CallFunctionOnResult

class WipEvaluateContextBaseEvaluateClosure(private val context: WipEvaluateContextBase<*>) : Function<CallFunctionOnResult, EvaluateResult> {
  override fun `fun`(result: CallFunctionOnResult): EvaluateResult {
    return EvaluateResult(context.valueManager.createValue(result.result())!!, result.wasThrown)
  }
}
