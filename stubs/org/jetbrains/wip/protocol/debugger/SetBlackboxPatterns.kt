// Stand-in for the platform's inspector protocol library: the Debugger.setBlackboxPatterns command.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class SetBlackboxPatterns(patterns: List<String>) : Request<Unit>("Debugger.setBlackboxPatterns") {
  init {
    writer.name("patterns").beginArray()
    for (pattern in patterns) writer.value(pattern)
    writer.endArray()
  }

  override fun readResult(result: JsonObject) = Unit
}
