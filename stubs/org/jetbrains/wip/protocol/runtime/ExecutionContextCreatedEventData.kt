// Stand-in for the platform's inspector protocol library: the Runtime.executionContextCreated event.
package org.jetbrains.wip.protocol.runtime

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.EventType

class ExecutionContextCreatedEventData(private val json: JsonObject) {
  private val context: JsonObject
    get() = json.getAsJsonObject("context")

  fun id(): Int = context.get("id").asInt

  /** Whether it is the main context of its page or process (not one a script made, such as a vm context). */
  fun isDefault(): Boolean = context.getAsJsonObject("auxData")?.get("isDefault")?.asBoolean ?: false

  companion object {
    @JvmField
    val TYPE = EventType("Runtime.executionContextCreated") { ExecutionContextCreatedEventData(it) }
  }
}
