// Stand-in for the platform's SyntheticSuspendBreakpointInfo: what a pause means for the user (a breakpoint hit, or a pause to skip).
package com.intellij.javascript.debugger

import com.intellij.xdebugger.breakpoints.XLineBreakpoint

class SyntheticSuspendBreakpointInfo(val breakpoint: XLineBreakpoint<*>?) {
  companion object {
    /** The pause is the debugger's own: the VM goes on without showing it. */
    @JvmField
    val SKIP = SyntheticSuspendBreakpointInfo(null)
  }
}
