// Stand-in for the platform's inspector protocol library: the Runtime.executionContextDestroyed event.
package org.jetbrains.wip.protocol.runtime

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.EventType

class ExecutionContextDestroyedEventData(private val json: JsonObject) {
  val executionContextId: Int
    get() = json.get("executionContextId").asInt

  companion object {
    @JvmField
    val TYPE = EventType("Runtime.executionContextDestroyed") { ExecutionContextDestroyedEventData(it) }
  }
}
