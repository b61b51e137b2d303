// Stand-in for the platform's inspector protocol library: the Debugger.setInstrumentationBreakpoint command (for example a pause before each script runs).
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class SetInstrumentationBreakpoint(instrumentation: String) : Request<Unit>("Debugger.setInstrumentationBreakpoint") {
  init {
    writer.name("instrumentation").value(instrumentation)
  }

  override fun readResult(result: JsonObject) = Unit
}
