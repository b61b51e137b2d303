// Stand-in for the platform's inspector protocol library: a Node.js VM (its workers are reported by the NodeWorker domain; the
// debugger detaches when the process's main context ends, since Node.js then waits for the debugger to disconnect before it exits).
package org.jetbrains.wip

import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.wip.protocol.runtime.ExecutionContextCreatedEventData
import org.jetbrains.wip.protocol.runtime.ExecutionContextDestroyedEventData
import java.util.concurrent.ConcurrentHashMap

class NodeWipVm(debugListener: DebugEventListener, commandProcessor: WipCommandProcessor) : WipVm(debugListener, commandProcessor) {
  private val mainContextIds = ConcurrentHashMap.newKeySet<Int>()

  init {
    commandProcessor.addEventHandler(ExecutionContextCreatedEventData.TYPE) { if (it.isDefault()) mainContextIds.add(it.id()) }
    commandProcessor.addEventHandler(ExecutionContextDestroyedEventData.TYPE) {
      if (mainContextIds.remove(it.executionContextId) && mainContextIds.isEmpty()) attachStateManager.detach()
    }
  }

  override fun enableWorkers() {
    commandProcessor.send(org.jetbrains.wip.protocol.nodeWorker.Enable(false))
  }
}
