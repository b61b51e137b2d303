// Stand-in for the platform's inspector protocol library: line breakpoints set with Debugger.setBreakpointByUrl.
package org.jetbrains.wip

import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.BreakpointManager
import org.jetbrains.wip.protocol.debugger.RemoveBreakpoint
import org.jetbrains.wip.protocol.debugger.SetBreakpointByUrl
import org.jetbrains.wip.protocol.debugger.SetInstrumentationBreakpoint
import java.util.concurrent.ConcurrentHashMap

class WipBreakpointManager(private val vm: WipVm) : BreakpointManager {
  private val idToBreakpoint = ConcurrentHashMap<String, Breakpoint>()

  override val breakpoints: Collection<Breakpoint>
    get() = idToBreakpoint.values

  override fun setBreakpoint(url: String?, urlRegex: String?, line: Int, condition: String?): Promise<Breakpoint> {
    return vm.commandProcessor.send(SetBreakpointByUrl(line, url, urlRegex, condition)).then {
      val breakpoint = Breakpoint(it.breakpointId(), url, urlRegex, line, condition)
      breakpoint.actualLocationCount = it.locations().size
      idToBreakpoint[breakpoint.id] = breakpoint
      breakpoint
    }
  }

  override fun remove(breakpoint: Breakpoint): Promise<*> {
    idToBreakpoint.remove(breakpoint.id)
    return vm.commandProcessor.send(RemoveBreakpoint(breakpoint.id))
  }

  fun findById(id: String): Breakpoint? = idToBreakpoint[id]

  /** Pauses before each script runs. */
  fun setBreakOnFirstStatement() {
    vm.commandProcessor.send(SetInstrumentationBreakpoint("beforeScriptExecution"))
  }
}
