// Stand-in for the platform's inspector protocol library: the Log.entryAdded event.
package org.jetbrains.wip.protocol.log

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.EventType

class EntryAddedEventData(private val json: JsonObject) {
  fun level(): String = json.getAsJsonObject("entry").get("level").asString

  fun text(): String = json.getAsJsonObject("entry").get("text").asString

  companion object {
    @JvmField
    val TYPE = EventType("Log.entryAdded") { EntryAddedEventData(it) }
  }
}
