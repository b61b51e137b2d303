// Stand-in for the platform's JavaScript debugger library: a debugged JavaScript VM (its scripts, breakpoints, pauses and connection state).
package org.jetbrains.debugger

interface Vm {
  val debugListener: DebugEventListener

  val scriptManager: ScriptManager

  val breakpointManager: BreakpointManager

  val suspendContextManager: SuspendContextManager<out SuspendContext<*>>

  /** Evaluates in the top frame while paused; null when the VM runs. */
  val evaluateContext: EvaluateContext?

  val attachStateManager: AttachStateManager
}
