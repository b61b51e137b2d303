// Stand-in for the platform's JavaScript debugger library: a variable scope of a call frame.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise

interface Scope {
  enum class Type {
    GLOBAL, LOCAL, WITH, CLOSURE, CATCH, LIBRARY, CLASS, INSTANCE, BLOCK, SCRIPT, UNKNOWN
  }

  val type: Type

  val description: String?

  val variables: Promise<List<Variable>>
}
