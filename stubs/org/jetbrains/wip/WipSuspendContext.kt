// Stand-in for the platform's inspector protocol library: one pause of a VM with its call frames.
package org.jetbrains.wip

import org.jetbrains.debugger.SuspendContext
import org.jetbrains.wip.protocol.debugger.StackTraceValue

class WipSuspendContext(override val vm: WipVm,
                        override val frames: List<WipCallFrame>,
                        override val valueManager: WipValueManager,
                        /** The pause the VM makes before the first statement when it was started to wait for the debugger. */
                        val isBreakOnStart: Boolean,
                        /** Ids of the breakpoints that caused the pause. */
                        val hitBreakpoints: List<String>,
                        val asyncStackTrace: StackTraceValue?) : SuspendContext<WipCallFrame> {
  override val topFrame: WipCallFrame?
    get() = frames.firstOrNull()
}
