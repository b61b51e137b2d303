// Stand-in for the platform's inspector protocol library: a Debugger.CallFrame.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.wip.protocol.runtime.RemoteObjectValue

class CallFrameValue(private val json: JsonObject) {
  fun callFrameId(): String = json.get("callFrameId").asString

  fun functionName(): String = json.get("functionName").asString

  fun location(): LocationValue = LocationValue(json.getAsJsonObject("location"))

  val functionLocation: LocationValue?
    get() = json.getAsJsonObject("functionLocation")?.let { LocationValue(it) }

  fun url(): String = json.get("url")?.asString ?: ""

  fun scopeChain(): List<ScopeValue> = json.getAsJsonArray("scopeChain").map { ScopeValue(it.asJsonObject) }

  fun `this`(): RemoteObjectValue? = json.getAsJsonObject("this")?.let { RemoteObjectValue(it) }
}
