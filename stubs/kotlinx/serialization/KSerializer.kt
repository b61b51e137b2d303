// Stand-in for kotlinx.serialization's KSerializer: reads and writes a JSON tree (Gson) for one Java type.
package kotlinx.serialization

import com.google.gson.JsonElement

interface KSerializer<T> {
  fun fromJsonTree(element: JsonElement): T
  fun toJsonTree(value: T, encodeDefaults: Boolean): JsonElement
}
