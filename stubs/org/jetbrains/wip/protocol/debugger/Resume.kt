// Stand-in for the platform's inspector protocol library: the Debugger.resume command.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class Resume() : Request<Unit>("Debugger.resume") {
  init {
  }

  override fun readResult(result: JsonObject) = Unit
}
