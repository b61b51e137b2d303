// Stand-in for the platform's inspector protocol library: the Debugger.stepOver command.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class StepOver() : Request<Unit>("Debugger.stepOver") {
  init {
  }

  override fun readResult(result: JsonObject) = Unit
}
