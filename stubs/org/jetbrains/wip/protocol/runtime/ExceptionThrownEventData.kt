// Stand-in for the platform's inspector protocol library: the Runtime.exceptionThrown event.
package org.jetbrains.wip.protocol.runtime

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.EventType

class ExceptionThrownEventData(private val json: JsonObject) {
  /** The exception's description when it has one, otherwise the details' text. */
  fun text(): String {
    val details = json.getAsJsonObject("exceptionDetails")
    return details.getAsJsonObject("exception")?.get("description")?.asString ?: details.get("text").asString
  }

  companion object {
    @JvmField
    val TYPE = EventType("Runtime.exceptionThrown") { ExceptionThrownEventData(it) }
  }
}
