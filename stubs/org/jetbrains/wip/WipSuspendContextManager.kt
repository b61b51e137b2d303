// Stand-in for the platform's inspector protocol library: the VM's current pause (from Debugger.paused) and resuming or stepping from it.
package org.jetbrains.wip

import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.StepAction
import org.jetbrains.debugger.SuspendContextManager
import org.jetbrains.wip.protocol.debugger.CallFrameValue
import org.jetbrains.wip.protocol.debugger.PausedEventData
import org.jetbrains.wip.protocol.debugger.Resume
import org.jetbrains.wip.protocol.debugger.StackTraceValue
import org.jetbrains.wip.protocol.debugger.StepInto
import org.jetbrains.wip.protocol.debugger.StepOut
import org.jetbrains.wip.protocol.debugger.StepOver

class WipSuspendContextManager(private val vm: WipVm) : SuspendContextManager<WipSuspendContext> {
  @Volatile
  override var context: WipSuspendContext? = null
    private set

  val evaluateHack: WipEvaluateHack = WipEvaluateHack(vm)

  fun paused(data: PausedEventData) {
    val valueManager = WipValueManager(vm)
    val newContext = WipSuspendContext(vm, data.callFrames().map { WipCallFrame(it, valueManager) }, valueManager,
                                       data.reason() == "Break on start", data.hitBreakpoints(), data.asyncStackTrace)
    context = newContext
    vm.debugListener.suspended(vm, newContext)
  }

  fun resumed() {
    val old = context ?: return
    context = null
    old.valueManager.markObsolete()
    vm.debugListener.resumed(vm)
  }

  /** The stack changed while paused (after a live edit). */
  fun updateStackTrace(callFrames: List<CallFrameValue>, asyncStackTrace: StackTraceValue?) {
    val old = context ?: return
    context = WipSuspendContext(vm, callFrames.map { WipCallFrame(it, old.valueManager) }, old.valueManager, old.isBreakOnStart, old.hitBreakpoints, asyncStackTrace)
  }

  override fun continueVm(stepAction: StepAction): Promise<*> {
    val request = when (stepAction) {
      StepAction.CONTINUE -> Resume()
      StepAction.IN -> StepInto()
      StepAction.OVER -> StepOver()
      StepAction.OUT -> StepOut()
    }
    return vm.commandProcessor.send(request)
  }
}
