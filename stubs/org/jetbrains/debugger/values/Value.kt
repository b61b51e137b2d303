// Stand-in for the platform's JavaScript debugger library: a JavaScript value of a paused VM.
package org.jetbrains.debugger.values

interface Value {
  val type: ValueType

  /** The value as text: a primitive's value, an object's description. */
  val valueString: String?
}
