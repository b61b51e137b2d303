// Stand-in for the platform's inspector protocol library: the Debugger.paused event.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.EventType

class PausedEventData(private val json: JsonObject) {
  fun callFrames(): List<CallFrameValue> = json.getAsJsonArray("callFrames").map { CallFrameValue(it.asJsonObject) }

  /** Why the VM paused: Break on start is "Break on start", a breakpoint or debugger statement is "other", and so on. */
  fun reason(): String = json.get("reason").asString

  fun hitBreakpoints(): List<String> = json.getAsJsonArray("hitBreakpoints")?.map { it.asString } ?: emptyList()

  val asyncStackTrace: StackTraceValue?
    get() = json.getAsJsonObject("asyncStackTrace")?.let { StackTraceValue(it) }

  companion object {
    @JvmField
    val TYPE = EventType("Debugger.paused") { PausedEventData(it) }
  }
}
