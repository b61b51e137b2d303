// Stand-in for the platform's inspector protocol library: the Debugger.evaluateOnCallFrame command.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class EvaluateOnCallFrame(callFrameId: String, expression: String, objectGroup: String?) : Request<EvaluateOnCallFrameResult>("Debugger.evaluateOnCallFrame") {
  init {
    writer.name("callFrameId").value(callFrameId)
    writer.name("expression").value(expression)
    if (objectGroup != null) writer.name("objectGroup").value(objectGroup)
  }

  override fun readResult(result: JsonObject) = EvaluateOnCallFrameResult(result)
}
