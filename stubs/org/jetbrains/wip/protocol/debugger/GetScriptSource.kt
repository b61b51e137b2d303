// Stand-in for the platform's inspector protocol library: the Debugger.getScriptSource command.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class GetScriptSource(scriptId: String) : Request<GetScriptSourceResult>("Debugger.getScriptSource") {
  init {
    writer.name("scriptId").value(scriptId)
  }

  override fun readResult(result: JsonObject) = GetScriptSourceResult(result)
}
