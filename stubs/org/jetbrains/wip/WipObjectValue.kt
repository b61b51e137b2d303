// Stand-in for the platform's inspector protocol library: an object of the VM, its properties read with Runtime.getProperties.
package org.jetbrains.wip

import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.ValueType
import org.jetbrains.wip.protocol.runtime.InternalPropertyDescriptorValue
import org.jetbrains.wip.protocol.runtime.RemoteObjectValue

open class WipObjectValue(protected val remote: RemoteObjectValue, valueManager: WipValueManager) : ObjectValue, SerializableValue {
  private val childrenManager = WipObjectChildrenManager(valueManager, this)

  override val type: ValueType = when {
    remote.type() == "function" -> ValueType.FUNCTION
    remote.subtype() == "array" -> ValueType.ARRAY
    remote.subtype() == "node" -> ValueType.NODE
    else -> ValueType.OBJECT
  }

  override val valueString: String?
    get() = remote.description()

  override val className: String?
    get() = remote.className()

  override val refId: String?
    get() = remote.objectId()

  override val valueId: String?
    get() = refId

  override val properties: Promise<List<Variable>>
    get() = childrenManager.load()

  /** An internal property ([[Prototype]], [[Target]], ...) as a variable; null when it has no value. */
  fun createInternalPropertyValue(descriptor: InternalPropertyDescriptorValue): Variable? {
    val value = descriptor.value()?.let { childrenManager.valueManager.createValue(it) } ?: return null
    return VariableImpl(descriptor.name(), value)
  }

  override fun toString(): String = valueString ?: type.toString()
}
