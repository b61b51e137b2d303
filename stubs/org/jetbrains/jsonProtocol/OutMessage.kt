// Stand-in for the platform's JSON protocol library: an outgoing protocol message whose parameters are written as JSON.
package org.jetbrains.jsonProtocol

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.stream.JsonWriter
import java.io.StringWriter

open class OutMessage(val methodName: String) {
  private val text = StringWriter()

  /** Writes into the open parameters object. */
  val writer: JsonWriter = JsonWriter(text).also { it.beginObject() }

  /** Closes the parameters object and returns it. */
  fun params(): JsonObject {
    writer.endObject()
    writer.flush()
    return JsonParser.parseString(text.toString()).asJsonObject
  }
}
