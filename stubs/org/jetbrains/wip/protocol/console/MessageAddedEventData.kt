// Stand-in for the platform's inspector protocol library: the Console.messageAdded event.
package org.jetbrains.wip.protocol.console

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.EventType

class MessageAddedEventData(private val json: JsonObject) {
  fun level(): String = json.getAsJsonObject("message").get("level").asString

  fun text(): String = json.getAsJsonObject("message").get("text").asString

  companion object {
    @JvmField
    val TYPE = EventType("Console.messageAdded") { MessageAddedEventData(it) }
  }
}
