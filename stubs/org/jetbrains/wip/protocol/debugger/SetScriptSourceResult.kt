// Stand-in for the platform's inspector protocol library: the result of Debugger.setScriptSource.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject

class SetScriptSourceResult(private val json: JsonObject) {
  /** The new stack when the edit changed a suspended frame. */
  val callFrames: List<CallFrameValue>?
    get() = json.getAsJsonArray("callFrames")?.map { CallFrameValue(it.asJsonObject) }

  val asyncStackTrace: StackTraceValue?
    get() = json.getAsJsonObject("asyncStackTrace")?.let { StackTraceValue(it) }
}
