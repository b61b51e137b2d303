// Stand-in for the platform's inspector protocol library: the result of Debugger.getScriptSource.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject

class GetScriptSourceResult(private val json: JsonObject) {
  fun scriptSource(): String = json.get("scriptSource").asString
}
