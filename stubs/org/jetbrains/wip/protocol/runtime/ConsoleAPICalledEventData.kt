// Stand-in for the platform's inspector protocol library: the Runtime.consoleAPICalled event (console.log and the like).
package org.jetbrains.wip.protocol.runtime

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.EventType

class ConsoleAPICalledEventData(private val json: JsonObject) {
  fun type(): String = json.get("type").asString

  fun args(): List<RemoteObjectValue> = json.getAsJsonArray("args").map { RemoteObjectValue(it.asJsonObject) }

  companion object {
    @JvmField
    val TYPE = EventType("Runtime.consoleAPICalled") { ConsoleAPICalledEventData(it) }
  }
}
