// Stand-in for the platform's inspector protocol library: the Debugger.removeBreakpoint command.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class RemoveBreakpoint(breakpointId: String) : Request<Unit>("Debugger.removeBreakpoint") {
  init {
    writer.name("breakpointId").value(breakpointId)
  }

  override fun readResult(result: JsonObject) = Unit
}
