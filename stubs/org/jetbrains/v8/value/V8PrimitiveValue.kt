// Stand-in for the platform's V8 debugger protocol library: a primitive value, with the VM's handle when the VM gave one.
package org.jetbrains.v8.value

import org.jetbrains.debugger.values.PrimitiveValue
import org.jetbrains.debugger.values.ValueType

class V8PrimitiveValue(type: ValueType, valueString: String, /** The VM's handle of the value; -1 when it has none. */ val id: Int) : PrimitiveValue(type, valueString)
