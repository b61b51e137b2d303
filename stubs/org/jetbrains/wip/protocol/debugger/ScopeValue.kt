// Stand-in for the platform's inspector protocol library: a Debugger.Scope of a call frame.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.wip.protocol.runtime.RemoteObjectValue

class ScopeValue(private val json: JsonObject) {
  /** global, local, closure, block, script, catch, with, module, eval. */
  fun type(): String = json.get("type").asString

  /** The object whose properties are the scope's variables. */
  fun `object`(): RemoteObjectValue = RemoteObjectValue(json.getAsJsonObject("object"))
}
