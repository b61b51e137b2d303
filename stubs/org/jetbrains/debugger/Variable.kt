// Stand-in for the platform's JavaScript debugger library: a named value (a variable or an object's property).
package org.jetbrains.debugger

import org.jetbrains.debugger.values.Value

interface Variable {
  val name: String

  /** Null when the value is not read yet (an accessor property). */
  val value: Value?
}
