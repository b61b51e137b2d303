// Stand-in for the platform's inspector protocol library: the result of Runtime.callFunctionOn.
package org.jetbrains.wip.protocol.runtime

import com.google.gson.JsonObject

class CallFunctionOnResult(private val json: JsonObject) {
  fun result(): RemoteObjectValue = RemoteObjectValue(json.getAsJsonObject("result"))

  val wasThrown: Boolean
    get() = json.has("exceptionDetails")
}
