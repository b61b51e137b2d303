// Stand-in for the platform's inspector protocol library: the Debugger.resumed event.
package org.jetbrains.wip.protocol.debugger

import org.jetbrains.jsonProtocol.EventType

object ResumedEventData {
  @JvmField
  val TYPE = EventType("Debugger.resumed") { it }
}
