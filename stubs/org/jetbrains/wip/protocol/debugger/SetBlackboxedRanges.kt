// Stand-in for the platform's inspector protocol library: the Debugger.setBlackboxedRanges command.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class SetBlackboxedRanges(scriptId: String, positions: List<ScriptPosition>) : Request<Unit>("Debugger.setBlackboxedRanges") {
  init {
    writer.name("scriptId").value(scriptId)
    writer.name("positions").beginArray()
    for (position in positions) writer.beginObject().name("lineNumber").value(position.lineNumber).name("columnNumber").value(position.columnNumber).endObject()
    writer.endArray()
  }

  override fun readResult(result: JsonObject) = Unit
}
