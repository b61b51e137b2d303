// Stand-in for the platform's JavaScript debugger library: one pause of a VM, with its stack.
package org.jetbrains.debugger

interface SuspendContext<CALL_FRAME : CallFrame> {
  val vm: Vm

  val topFrame: CALL_FRAME?

  /** The frames from the top one down. */
  val frames: List<CALL_FRAME>

  val valueManager: ValueManager
}
