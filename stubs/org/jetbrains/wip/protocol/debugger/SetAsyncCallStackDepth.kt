// Stand-in for the platform's inspector protocol library: the Debugger.setAsyncCallStackDepth command.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class SetAsyncCallStackDepth(maxDepth: Int) : Request<Unit>("Debugger.setAsyncCallStackDepth") {
  init {
    writer.name("maxDepth").value(maxDepth)
  }

  override fun readResult(result: JsonObject) = Unit
}
