// Stand-in for the platform's JavaScript debugger library: a variable with a known value.
package org.jetbrains.debugger

import org.jetbrains.debugger.values.Value

open class VariableImpl(override val name: String, override val value: Value?) : Variable {
  override fun toString(): String = "[Variable: name=$name, value=$value]"
}
