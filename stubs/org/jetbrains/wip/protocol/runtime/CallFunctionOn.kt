// Stand-in for the platform's inspector protocol library: the Runtime.callFunctionOn command (the function runs with the object as this).
package org.jetbrains.wip.protocol.runtime

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class CallFunctionOn(functionDeclaration: String, objectId: String, arguments: List<CallArgument> = emptyList()) : Request<CallFunctionOnResult>("Runtime.callFunctionOn") {
  init {
    writer.name("functionDeclaration").value(functionDeclaration)
    writer.name("objectId").value(objectId)
    if (arguments.isNotEmpty()) {
      writer.name("arguments").beginArray()
      for (argument in arguments) {
        writer.beginObject()
        if (argument.objectId != null) writer.name("objectId").value(argument.objectId)
        else if (argument.unserializableValue != null) writer.name("unserializableValue").value(argument.unserializableValue)
        else if (argument.value != null) writer.name("value").jsonValue(argument.value.toString())
        writer.endObject()
      }
      writer.endArray()
    }
  }

  override fun readResult(result: JsonObject) = CallFunctionOnResult(result)
}
