// Stand-in for the platform's inspector protocol library: the result of Debugger.evaluateOnCallFrame.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.wip.protocol.runtime.RemoteObjectValue

class EvaluateOnCallFrameResult(private val json: JsonObject) {
  fun result(): RemoteObjectValue = RemoteObjectValue(json.getAsJsonObject("result"))

  val wasThrown: Boolean
    get() = json.has("exceptionDetails")
}
