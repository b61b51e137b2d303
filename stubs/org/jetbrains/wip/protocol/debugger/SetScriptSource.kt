// Stand-in for the platform's inspector protocol library: the Debugger.setScriptSource command (live edit).
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class SetScriptSource(scriptId: String, scriptSource: CharSequence, dryRun: Boolean) : Request<SetScriptSourceResult>("Debugger.setScriptSource") {
  init {
    writer.name("scriptId").value(scriptId)
    writer.name("scriptSource").value(scriptSource.toString())
    writer.name("dryRun").value(dryRun)
  }

  override fun readResult(result: JsonObject) = SetScriptSourceResult(result)
}
