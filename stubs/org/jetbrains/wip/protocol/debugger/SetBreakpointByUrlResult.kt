// Stand-in for the platform's inspector protocol library: the result of Debugger.setBreakpointByUrl.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject

class SetBreakpointByUrlResult(private val json: JsonObject) {
  fun breakpointId(): String = json.get("breakpointId").asString

  /** Where the breakpoint resolved in scripts already loaded. */
  fun locations(): List<LocationValue> = json.getAsJsonArray("locations").map { LocationValue(it.asJsonObject) }
}
