/*
 * Writes evaluation-context entries into an outgoing V8 protocol JSON message.
 * writeAdditionalContext emits a named array of objects, each holding the map key as "name" plus
 * the fields from writeEvaluateContext. For each value, that function either delegates to a
 * V8EvaluateContextValue, writes a handle, or writes a type and a string description.
 */
package org.jetbrains.v8

import com.google.gson.stream.JsonWriter
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType
import org.jetbrains.jsonProtocol.OutMessage
import org.jetbrains.v8.value.V8PrimitiveValue

fun writeEvaluateContext(writer: JsonWriter, parameter: Any) {
  if (parameter is V8EvaluateContextValue) {
    parameter.writeEvaluateContext(writer)
    return
  }

  // Any parameter that is neither V8EvaluateContextValue nor Value fails this cast with
  // ClassCastException.
  val value = parameter as Value
  val protocolType = when (value.type) {
    // Null and undefined write only a type with no description; types not listed here throw
    // IllegalArgumentException.
    ValueType.NULL -> {
      writer.name("type").value("null")
      return
    }

    ValueType.UNDEFINED -> {
      writer.name("type").value("undefined")
      return
    }

    ValueType.BOOLEAN -> "boolean"
    ValueType.NUMBER -> "number"
    ValueType.STRING -> {
      // A V8 string primitive with an id of 0 or more is sent by handle alone; a negative id falls
      // through to a type of "string" plus its description.
      if (parameter is V8PrimitiveValue && parameter.id >= 0) {
        writer.name("handle").value(parameter.id)
        return
      }
      "string"
    }

    else -> throw IllegalArgumentException("Unsupported type ${value.type}")
  }

  writer.name("type").value(protocolType)
  writer.name("stringDescription").value(value.valueString)
}

fun writeAdditionalContext(additionalContext: Map<String, Any>?, message: OutMessage, argName: String) {
  // A null or empty map writes nothing, not even the argument name.
  if (!additionalContext.isNullOrEmpty()) {
    val writer = message.writer
    writer.name(argName)
    writer.beginArray()
    for ((key, value) in additionalContext) {
      writer.beginObject()
      writer.name("name").value(key)
      writeEvaluateContext(writer, value)
      writer.endObject()
    }
    writer.endArray()
  }
}
