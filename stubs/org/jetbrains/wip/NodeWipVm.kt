// Stand-in for the platform's inspector protocol library: a Node.js VM (its workers are reported by the NodeWorker domain).
package org.jetbrains.wip

import org.jetbrains.debugger.DebugEventListener

class NodeWipVm(debugListener: DebugEventListener, commandProcessor: WipCommandProcessor) : WipVm(debugListener, commandProcessor) {
  override fun enableWorkers() {
    commandProcessor.send(org.jetbrains.wip.protocol.nodeWorker.Enable(false))
  }
}
