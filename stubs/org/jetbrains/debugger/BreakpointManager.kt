// Stand-in for the platform's JavaScript debugger library: the breakpoints set in a VM.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise

interface BreakpointManager {
  /** Sets a line breakpoint (0-based line) in the scripts whose URL is url, or matches urlRegex. */
  fun setBreakpoint(url: String?, urlRegex: String?, line: Int, condition: String?): Promise<Breakpoint>

  fun remove(breakpoint: Breakpoint): Promise<*>

  val breakpoints: Collection<Breakpoint>
}
