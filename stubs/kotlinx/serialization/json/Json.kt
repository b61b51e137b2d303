// Stand-in for kotlinx.serialization's Json format, reading and writing through Gson.
package kotlinx.serialization.json

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.modules.SerializersModule

open class Json internal constructor(val configuration: JsonBuilder) {
  fun <T> decodeFromString(deserializer: KSerializer<T>, string: String): T {
    val tree = try {
      JsonParser.parseString(string)
    }
    catch (e: JsonParseException) {
      throw SerializationException("Malformed JSON: ${e.message}", e)
    }
    // No configuration reaches decoding; kotlinx's Json rejects unknown keys unless
    // ignoreUnknownKeys.
    return deserializer.fromJsonTree(tree)
  }

  fun <T> encodeToString(serializer: KSerializer<T>, value: T): String {
    val tree = serializer.toJsonTree(value, configuration.encodeDefaults)
    val gson = GsonBuilder().disableHtmlEscaping().let { if (configuration.prettyPrint) it.setPrettyPrinting() else it }.create()
    return gson.toJson(tree)
  }

  companion object Default : Json(JsonBuilder())
}

fun Json(builderAction: JsonBuilder.() -> Unit): Json = Json(JsonBuilder().apply(builderAction))
