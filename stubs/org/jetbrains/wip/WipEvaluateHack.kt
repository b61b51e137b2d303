// Stand-in for the platform's inspector protocol library: evaluates an expression with extra named values in scope, as the parameters of a function called on one of them.
package org.jetbrains.wip

import com.google.gson.JsonPrimitive
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType
import org.jetbrains.wip.protocol.runtime.CallArgument
import org.jetbrains.wip.protocol.runtime.CallFunctionOn

class WipEvaluateHack(private val vm: WipVm) {
  fun evaluate(expression: String, additionalContext: Map<String, Any>, valueManager: WipValueManager, context: EvaluateContext): Promise<EvaluateResult> {
    val names = additionalContext.keys.toList()
    val target = additionalContext.values.filterIsInstance<SerializableValue>().firstOrNull { it.refId != null }
    if (target == null) {
      // only primitives: they are written into the expression
      val values = names.joinToString(", ") { literal(additionalContext.getValue(it)) }
      return context.evaluate("(function(${names.joinToString(", ")}) { return ($expression); })($values)")
    }
    val arguments = names.map { argument(additionalContext.getValue(it)) }
    return vm.commandProcessor.send(CallFunctionOn("function(${names.joinToString(", ")}) { return ($expression); }", target.refId!!, arguments)).then {
      EvaluateResult(valueManager.createValue(it.result())!!, it.wasThrown)
    }
  }

  private fun argument(value: Any): CallArgument {
    if (value is SerializableValue && value.refId != null) return CallArgument(value.refId, null, null)
    if (value is Value) {
      return when (value.type) {
        ValueType.UNDEFINED -> CallArgument(null, null, null)
        ValueType.NUMBER, ValueType.BIGINT -> CallArgument(null, null, value.valueString)
        ValueType.BOOLEAN -> CallArgument(null, JsonPrimitive(value.valueString == "true"), null)
        ValueType.NULL -> CallArgument(null, com.google.gson.JsonNull.INSTANCE, null)
        else -> CallArgument(null, JsonPrimitive(value.valueString ?: ""), null)
      }
    }
    return CallArgument(null, JsonPrimitive(value.toString()), null)
  }

  private fun literal(value: Any): String {
    if (value is Value) {
      return when (value.type) {
        ValueType.STRING -> JsonPrimitive(value.valueString ?: "").toString()
        else -> value.valueString ?: "undefined"
      }
    }
    return JsonPrimitive(value.toString()).toString()
  }
}
