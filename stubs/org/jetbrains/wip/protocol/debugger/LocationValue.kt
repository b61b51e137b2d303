// Stand-in for the platform's inspector protocol library: a Debugger.Location (0-based line and column in a script).
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject

class LocationValue(private val json: JsonObject) {
  fun scriptId(): String = json.get("scriptId").asString

  val lineNumber: Int
    get() = json.get("lineNumber").asInt

  val columnNumber: Int
    get() = json.get("columnNumber")?.asInt ?: 0
}
