// Stand-in for the platform's inspector protocol library: the Runtime.runIfWaitingForDebugger command.
package org.jetbrains.wip.protocol.runtime

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class RunIfWaitingForDebugger() : Request<Unit>("Runtime.runIfWaitingForDebugger") {
  init {
  }

  override fun readResult(result: JsonObject) = Unit
}
