// Stand-in for the platform's inspector protocol library: the Debugger.stepInto command.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class StepInto() : Request<Unit>("Debugger.stepInto") {
  init {
  }

  override fun readResult(result: JsonObject) = Unit
}
