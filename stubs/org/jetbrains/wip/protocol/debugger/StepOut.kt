// Stand-in for the platform's inspector protocol library: the Debugger.stepOut command.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class StepOut() : Request<Unit>("Debugger.stepOut") {
  init {
  }

  override fun readResult(result: JsonObject) = Unit
}
