// Stand-in for the platform's inspector protocol library: the Debugger.scriptParsed event.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.EventType

class ScriptParsedEventData(private val json: JsonObject) {
  fun scriptId(): String = json.get("scriptId").asString

  fun url(): String = json.get("url").asString

  val executionContextId: Int
    get() = json.get("executionContextId").asInt

  val startLine: Int
    get() = json.get("startLine").asInt

  val startColumn: Int
    get() = json.get("startColumn").asInt

  val endLine: Int
    get() = json.get("endLine").asInt

  val length: Int
    get() = json.get("length")?.asInt ?: -1

  val hasSourceURL: Boolean
    get() = json.get("hasSourceURL")?.asBoolean ?: false

  val sourceMapURL: String?
    get() = json.get("sourceMapURL")?.asString?.ifEmpty { null }

  companion object {
    @JvmField
    val TYPE = EventType("Debugger.scriptParsed") { ScriptParsedEventData(it) }
  }
}
