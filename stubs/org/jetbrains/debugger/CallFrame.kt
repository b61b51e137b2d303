// Stand-in for the platform's JavaScript debugger library: a frame of a paused VM's stack.
package org.jetbrains.debugger

interface CallFrame {
  val functionName: String?

  /** 0-based line and column in the frame's script. */
  val line: Int

  val column: Int

  val variableScopes: List<Scope>

  val evaluateContext: EvaluateContext
}
