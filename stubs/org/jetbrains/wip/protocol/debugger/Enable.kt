// Stand-in for the platform's inspector protocol library: the Debugger.enable command.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class Enable() : Request<Unit>("Debugger.enable") {
  init {
  }

  override fun readResult(result: JsonObject) = Unit
}
