// Stand-in for the platform's JavaScript debugger library: an object value whose properties are read on demand.
package org.jetbrains.debugger.values

import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.Variable

interface ObjectValue : Value {
  val className: String?

  /** The object's id in the VM, if it has one. */
  val valueId: String?

  val properties: Promise<List<Variable>>
}
