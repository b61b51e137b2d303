// Stand-in for the platform's inspector protocol library: turns the VM's remote objects into values for one pause.
package org.jetbrains.wip

import org.jetbrains.debugger.ValueManager
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.values.PrimitiveValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType
import org.jetbrains.wip.protocol.runtime.PropertyDescriptorValue
import org.jetbrains.wip.protocol.runtime.ReleaseObjectGroup
import org.jetbrains.wip.protocol.runtime.RemoteObjectValue

class WipValueManager(val vm: WipVm) : ValueManager() {
  companion object {
    /** The object group of evaluation results, released together. */
    const val EVALUATE_GROUP = "evaluate"
  }

  val commandProcessor: WipCommandProcessor
    get() = vm.commandProcessor

  fun createValue(value: RemoteObjectValue): Value? {
    val primitive = value.value()
    return when (value.type()) {
      "undefined" -> PrimitiveValue(ValueType.UNDEFINED, "undefined")
      "boolean" -> PrimitiveValue(ValueType.BOOLEAN, primitive?.asString ?: value.description() ?: "")
      "number" -> PrimitiveValue(ValueType.NUMBER, value.unserializableValue() ?: value.description() ?: primitive?.asString ?: "")
      "bigint" -> PrimitiveValue(ValueType.BIGINT, value.unserializableValue() ?: value.description() ?: "")
      "string" -> PrimitiveValue(ValueType.STRING, primitive?.asString ?: "")
      "symbol" -> PrimitiveValue(ValueType.SYMBOL, value.description() ?: "Symbol()")
      "function" -> WipFunction(value, this)
      "object" -> if (value.subtype() == "null") PrimitiveValue(ValueType.NULL, "null") else WipObjectValue(value, this)
      else -> null
    }
  }

  /** A property of the owner (null for a scope's variables). */
  fun createProperty(descriptor: PropertyDescriptorValue, owner: WipObjectValue?): Variable {
    return VariableImpl(descriptor.name(), descriptor.value()?.let { createValue(it) })
  }

  /** Lets the VM free the objects evaluations made. */
  fun releaseObjects() {
    commandProcessor.send(ReleaseObjectGroup(EVALUATE_GROUP))
  }
}
