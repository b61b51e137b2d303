// Stand-in for the platform's JavaScript debugger library: a primitive value (number, string, boolean, null, undefined).
package org.jetbrains.debugger.values

open class PrimitiveValue(override val type: ValueType, override val valueString: String) : Value {
  override fun toString(): String = valueString
}
