// Stand-in for the platform's inspector protocol library: a VM debugged over the inspector protocol (its scripts, breakpoints and pauses).
package org.jetbrains.wip

import com.intellij.util.Url
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.AttachStateManager
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.Vm
import org.jetbrains.wip.protocol.debugger.PausedEventData
import org.jetbrains.wip.protocol.debugger.ResumedEventData
import org.jetbrains.wip.protocol.debugger.ScriptParsedEventData
import org.jetbrains.wip.protocol.runtime.ExecutionContextDestroyedEventData

open class WipVm(override val debugListener: DebugEventListener, val commandProcessor: WipCommandProcessor) : Vm {
  override val scriptManager: WipScriptManager = WipScriptManager(this)

  override val breakpointManager: WipBreakpointManager = WipBreakpointManager(this)

  override val suspendContextManager: WipSuspendContextManager = WipSuspendContextManager(this)

  override val evaluateContext: EvaluateContext?
    get() = suspendContextManager.context?.topFrame?.evaluateContext

  override val attachStateManager: AttachStateManager = object : AttachStateManager {
    override val isAttached: Boolean
      get() = !commandProcessor.isClosed

    override fun detach(): Promise<*> {
      commandProcessor.close()
      return org.jetbrains.concurrency.Promises.resolvedPromise(null)
    }
  }

  /** How the VM is shown (for example the process it runs in). */
  @Volatile
  var title: String? = null

  /** The URL of the page (or of the main script) the VM runs. */
  @Volatile
  var currentUrl: Url? = null

  /** Called for each further VM this one reports (workers), so that their output is printed too. */
  @Volatile
  var registerVmPrintEvents: ((WipVm) -> Unit)? = null
    private set

  init {
    commandProcessor.addEventHandler(ScriptParsedEventData.TYPE) { scriptManager.scriptParsed(it) }
    commandProcessor.addEventHandler(PausedEventData.TYPE) { suspendContextManager.paused(it) }
    commandProcessor.addEventHandler(ResumedEventData.TYPE) { suspendContextManager.resumed() }
    commandProcessor.addEventHandler(ExecutionContextDestroyedEventData.TYPE) { scriptManager.executionContextDestroyed(it) }
    commandProcessor.addCloseHandler { debugListener.disconnected(this) }
  }

  fun setRegisterVmPrintEvents(handler: (WipVm) -> Unit) {
    registerVmPrintEvents = handler
  }

  /** Turns on the Runtime and Debugger domains; scripts are reported from here on. */
  fun enableDomains(): Promise<*> {
    commandProcessor.send(org.jetbrains.wip.protocol.runtime.Enable())
    return commandProcessor.send(org.jetbrains.wip.protocol.debugger.Enable())
  }

  fun enablePage() {
    commandProcessor.send(org.jetbrains.wip.protocol.page.Enable())
  }

  fun enableNetwork() {
    commandProcessor.send(org.jetbrains.wip.protocol.network.Enable())
  }

  open fun enableWorkers() {
    commandProcessor.send(org.jetbrains.wip.protocol.target.SetAutoAttach(true, false))
  }

  /** Lets a VM that waits for the debugger (started with a break on start) run. */
  fun runIfWaitingForDebugger(): Promise<*> = commandProcessor.send(org.jetbrains.wip.protocol.runtime.RunIfWaitingForDebugger())
}
